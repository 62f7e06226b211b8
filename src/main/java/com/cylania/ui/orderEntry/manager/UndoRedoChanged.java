/*
 * Change event whose source is given by the caller, with a null second super argument.
 */
package com.cylania.ui.orderEntry.manager;

import com.cylania.boule.Event;

public class UndoRedoChanged extends Event {
  public UndoRedoChanged(Object source) {
    super(source, null);
  }
}
