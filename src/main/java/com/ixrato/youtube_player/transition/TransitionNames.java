/*
 * Holds the shared transition name bound to the player container.
 */
package com.ixrato.youtube_player.transition;

import com.gardenor.core.transition.name.TransitionName;

public class TransitionNames {

    public static final TransitionName transitionVideo = new TransitionName("TRANSITION_VIDEO");
}
