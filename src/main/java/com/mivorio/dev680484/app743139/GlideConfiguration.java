package com.mivorio.dev680484.app743139;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a {
    // Allows us to configure some Glide configuration options.
    @Override
    public final void a(GlideBuilder builder) {
        // PREFER_ARGB_8888 spends four bytes per pixel, trading memory for image quality.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
