package com.fensanix.composite;

import com.fensanix.graphics.interaction.InteractionInfo;

/**
 * Hook for custom interactions on a group; preAction runs first, then startActionAt, actAt while
 * running, stopActionAt, and postAction last.
 */
public interface CompositeInteractionHandler {
  /**
   * callback. inform the handler that the corresponding action has just started.
   */
  void preAction(CompositeView view, CompositeGroup group, InteractionInfo info);

  /**
   * prepares the handler to act at specific positions.
   */
  void startActionAt(CompositeView view, CompositeGroup group, InteractionInfo info);

  /**
   * Takes no arguments, unlike the other callbacks, and so gets no view, group or info.
   */
  void preActAt();

  /**
   * callback. inform the handler that the corresponding action is still running.
   */
  void actAt(CompositeView view, CompositeGroup group, InteractionInfo info, int actionType);

  /**
   * stops the handler at specific positions.
   */
  void stopActionAt(CompositeView view, CompositeGroup group, InteractionInfo info, int actionType);

  /**
   * callback. inform the handler that the action just stopped.
   */
  void postAction(CompositeView view, CompositeGroup group, InteractionInfo info);
}
