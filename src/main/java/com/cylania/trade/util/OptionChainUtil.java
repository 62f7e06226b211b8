/*
 * Builds a display string from an option chain's deliverables.
 */
package com.cylania.trade.util;

import com.cylania.trade.model.Deliverable;
import com.cylania.trade.model.OptionChain;

import java.util.ArrayList;
import java.util.List;

import tasty.common.util.CollectionUtil;
import tasty.common.util.StringUtil;

public enum OptionChainUtil {
  $;

  /**
   * Joins each deliverable's description with ", ", so descriptions A and B give "A, B"; a null
   * chain, or deliverables rejected by CollectionUtil.isPresent, yield null rather than an empty
   * string.
   */
  public static String deliverableDescription(OptionChain optionChain) {
    if (null != optionChain && CollectionUtil.isPresent(optionChain.getDeliverables())) {
      List<Deliverable> deliverables = optionChain.getDeliverables();
      List<String> descriptions = new ArrayList<>(deliverables.size());
      for (Deliverable deliverable : deliverables) {
        descriptions.add(deliverable.getDescription());
      }
      return StringUtil.join(descriptions, ", ");
    }
    return null;
  }
}
