package app.annotation;

/**
 * Controls an editor over a view state; its current item is the view state's viewport.
 */
class EditorController {

	interface Commands {
		void execute(int id);
	}

	ViewState viewState;
	Commands commands;

	Commands getCommands() {
		return commands;
	}

	Viewport getCurrent() {
		return viewState.getViewport();
	}
}
