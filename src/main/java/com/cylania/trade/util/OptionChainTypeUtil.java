/*
 * Translates external option chain type strings into OptionChainType, falling back to STANDARD for
 * anything unrecognised. It also lists a chain together with its related chains, or their types,
 * with the given chain first.
 */
package com.cylania.trade.util;

import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.OptionChainType;
import com.cylania.trade.model.OptionChains;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import tasty.common.util.MapBuilder;
import tasty.common.util.StringUtil;

public class OptionChainTypeUtil {

  /**
   * Subtracting this from a character's code turns a digit character into its numeric value, e.g.
   * '3' minus '0' gives 3.
   */
  public static final int ZERO_CHAR_POINT = '0';

  /**
   * Only the first character counts, and it indexes OptionChainType by declaration order: "3x"
   * selects values()[3]. Input rejected by StringUtil.isPresent, characters below '0' and digits
   * past the last ordinal all give STANDARD.
   */
  public static OptionChainType parseFromTda(String str) {
    if (!StringUtil.isPresent(str)) {
      return OptionChainType.STANDARD;
    }

    int charPoint = str.charAt(0);
    int index = charPoint - ZERO_CHAR_POINT;
    OptionChainType[] values = OptionChainType.values();
    if (index >= 0 && index < values.length) {
      return values[index];
    } else {
      return OptionChainType.STANDARD;
    }
  }

  /**
   * Lower-case spellings mapped onto constants; any other string reaches the STANDARD fallback in
   * parseFromDough.
   */
  private static final Map<String, OptionChainType> doughNomenclature = new MapBuilder()
      .map("standard", OptionChainType.STANDARD)
      .map("mini7", OptionChainType.MINI7)
      .map("mini8", OptionChainType.MINI8)
      .map("mini9", OptionChainType.MINI9)
      .map("ns1", OptionChainType.NS1)
      .map("ns2", OptionChainType.NS2)
      .map("ns3", OptionChainType.NS3)
      .map("ns4", OptionChainType.NS4)
      .map("ns5", OptionChainType.NS5)
      .map("ns6", OptionChainType.NS6)
      .<String, OptionChainType>build();

  public static OptionChainType parseFromDough(String optionChainTypeString) {
    OptionChainType type = doughNomenclature.get(optionChainTypeString);
    if (type != null) {
      return type;
    }
    return OptionChainType.STANDARD;
  }

  public static List<OptionChainType> getAvailableTypes(OptionChain optionChain) {
    if (null == optionChain) {
      return Collections.emptyList();
    }
    OptionChains relatedOptionChains = optionChain.getRelatedOptionChains();
    // Sized for the chain itself plus its related chains; this assumes getRelatedOptionChains does
    // not return null.
    List<OptionChainType> types = new ArrayList<>(1 + relatedOptionChains.size());
    types.add(optionChain.getOptionChainType());
    // Inserting at index 1 of a one-element list appends, so the related types follow the given
    // chain's type in the key iteration order of OptionChains.
    types.addAll(1, relatedOptionChains.keySet());
    return Collections.unmodifiableList(types);
  }

  public static List<OptionChain> getAvailableChains(OptionChain optionChain) {
    if (null == optionChain) {
      return Collections.emptyList();
    }
    OptionChains relatedOptionChains = optionChain.getRelatedOptionChains();
    List<OptionChain> types = new ArrayList<>(1 + relatedOptionChains.size());
    types.add(optionChain);
    // Same layout as getAvailableTypes: the given chain sits at index 0, followed by the related
    // chains in value iteration order.
    types.addAll(1, relatedOptionChains.values());
    return Collections.unmodifiableList(types);
  }
}
