package com.mivorio.dev680484.app743139;

public final class PlayerStates {

	/**
	 * A player is in exactly one of these four states.
	 */
	enum PlayerState
	{
		Stopped,	// Player state: stopped
		Preparing,	// Player state: preparing
		Playing,	// Player state: playing
		Paused		// Player state: paused
	}
}
