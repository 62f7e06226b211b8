/*
 * Reads an indexed array of source values by type per element, with default helpers that visit
 * every index in order and collect mapped results into a list.
 */
package com.cylania.mapping;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;

public interface SourceArrayHelper extends RawAccessible {
  int length();
  Object getObject(int index);
  String getString(int index);
  int getInt(int index);
  double getDouble(int index);
  SourceArrayHelper getArray(int index);
  SourceHelper getChild(int index);
  long getLong(int index);

  default void forEachIndex(IntConsumer indexConsumer) {
    // length() is re-evaluated on each pass, so the bound tracks the current length.
    for (int i = 0; i < length(); i++) {
      indexConsumer.accept(i);
    }
  }

  default <T> List<T> mapIndex(IntFunction<T> mapper) {
    // Results are appended in index order, so a length of 3 yields [mapper(0), mapper(1),
    // mapper(2)].
    List<T> acc = new ArrayList<>(length());
    forEachIndex(index -> acc.add(mapper.apply(index)));
    return acc;
  }

}
