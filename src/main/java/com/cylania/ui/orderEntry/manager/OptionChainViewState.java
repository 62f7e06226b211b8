/*
 * Keeps the list of selected option chain section numbers, toggled one at a time.
 */
package com.cylania.ui.orderEntry.manager;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class OptionChainViewState {
    private List<Integer> selectedSections;

    public OptionChainViewState(){
        selectedSections = new ArrayList<>();
    }

    public void clear(){
        selectedSections.clear();
    }

    public void sectionSelected(int section){
        final int selectedIndex = this.selectedSections.indexOf(section);
        if(selectedIndex > -1){
            // selectedIndex is an int, so this removes by position rather than by value, which is
            // what the index found above needs.
            this.selectedSections.remove(selectedIndex);
        }else{
            this.selectedSections.add(section);
        }
    }

    public boolean hasSelectedSections(){
        return !this.selectedSections.isEmpty();
    }

    public boolean isSelected(int index){
        return this.selectedSections.indexOf(index) > -1;
    }
}
