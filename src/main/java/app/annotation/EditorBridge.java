/*
 * Adapts the EditorController to ActionSource: apply executes the command keyed by the current
 * item's id, the title comes from the viewport's name, and the name comes from the current item.
 */
package app.annotation;

class EditorBridge implements ActionSource {

//--Variables----------------------------------

final EditorController owner;

//--Constructors-------------------------------

EditorBridge(EditorController controller) {
	
	this.owner = controller;
	
}

//--Work methods-------------------------------

public void apply() {
	owner.getCommands().execute(owner.getCurrent().getId());
}

public String getTitle() {
	return owner.viewState.getViewport().getName();
}

public String getName() {
	return owner.getCurrent().getName();
}

//--END----------------------------------------

}
