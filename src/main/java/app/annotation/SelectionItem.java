/*
 * Contract for items that hold a selected flag and accept a SelectionModel.
 */
package app.annotation;

public interface SelectionItem {
    boolean isSelected();

    void setSelected(boolean toSet);

    void setSelectionModel(SelectionModel model);
}
