/*
 * Tests the diagram and project submission dialogs against a server directory held in a temporary
 * folder. setUp writes a server.properties naming project 7777, installs an AppContext whose
 * repository reads that folder, loads the project through DiagramFixture's load, and adds
 * annotation 7601 (with one pen point) and annotation 7602. Each test clicks dialog buttons on the
 * EDT, then reads back the single .txt file under submissions. answer() watches for modal dialogs
 * from a separate thread, because the click that opens one does not return until it closes.
 * tearDown puts back the context that was active before the test.
 */
package app.annotation;

import static app.annotation.DiagramFixture.*;
import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Submit Diagram and Submit Project, sent to a team-server stand-in in a temporary folder. */
public class SubmitTest {
	/**
	 * A fresh folder for each test, so submissions and server state never carry over from one test
	 * to the next.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private AppContext saved;
	private File server;
	private Project project;
	private Diagram a;
	private Diagram b;

	@Before
	public void setUp() throws Exception {
		server = folder.getRoot();
		// Project 7777 named Fixture; the last project test checks that this file is byte-for-byte
		// unchanged after the project is completed.
		Files.write(new File(server, "server.properties").toPath(), "projects=7777\n7777.name=Fixture\n".getBytes(StandardCharsets.UTF_8));
		final ProjectRepository repository = new ProjectRepository(server);
		saved = AppContextHolder.getInstance().getContext();
		// Only getRepository is overridden, so any code under test that asks the context for its
		// repository reads and writes the temporary folder.
		AppContextHolder.getInstance().setContext(new AppContext() {
			@Override
			ProjectRepository getRepository() {
				return repository;
			}
		});
		project = load();
		a = project.getDiagrams()[0];
		b = project.getDiagrams()[1];
		try (Connection db = ConnectionProvider.getConnection()) {
			// The assertions expect 7601 in a's submission only and 7602 in b's, and expect both
			// rows to be sent even though they are inserted after the project was loaded.
			exec(db, "INSERT INTO Annotation (Id, Type, TargetDiagram) VALUES (7601, 'Arrow', 7101), (7602, 'Oval', 7102)");
			exec(db, "INSERT INTO AnnotationPenPoint (Id, Annotation, AIndex, X, Y) VALUES (7701, 7601, 0, 5, 6)");
		}
	}

	@After
	public void tearDown() {
		AppContextHolder.getInstance().setContext(saved);
	}

	/** The one submission the stand-in has kept, or null. */
	private String submission() throws Exception {
		// listFiles gives null while no submissions directory exists, which counts as nothing
		// sent; tests delete the file before each further submit, so more than one file is an
		// error.
		File[] files = new File(server, "submissions").listFiles((dir, name) -> name.endsWith(".txt"));
		assertTrue(files == null || files.length <= 1);
		return files == null || files.length == 0 ? null : new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
	}

	/** Answers the next dialog with this title by its button, or by its close box when button is null. */
	private AtomicBoolean answer(final String title, final String button) {
		final AtomicBoolean answered = new AtomicBoolean();
		// Runs off the EDT, because click() blocks inside invokeAndWait until the modal dialog
		// closes. It polls 400 times every 25 ms, about 10 seconds, and then gives up without
		// answering.
		new Thread(() -> {
			for (int i = 0; i < 400; i++) {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle())) {
						answered.set(true);
						// Queued with invokeLater so that the modal dialog's own event loop runs
						// the click or close while the EDT is still blocked.
						SwingUtilities.invokeLater(() -> {
							if (button == null) {
								w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
							} else {
								find(w, button).doClick();
							}
						});
						return;
					}
				}
				try {
					Thread.sleep(25);
				} catch (InterruptedException e) {
					return;
				}
			}
		}).start();
		return answered;
	}

	/**
	 * Depth-first search that returns the first JButton whose text matches exactly, or null.
	 */
	private static JButton find(java.awt.Container c, String text) {
		for (java.awt.Component child : c.getComponents()) {
			JButton found = child instanceof JButton && text.equals(((JButton) child).getText()) ? (JButton) child
					: child instanceof java.awt.Container ? find((java.awt.Container) child, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void click(AbstractButton button) throws Exception {
		// Waits until the click's handlers, and any modal dialog they open, have finished, so the
		// assertions that follow see the results.
		SwingUtilities.invokeAndWait(button::doClick);
	}

	@Test
	public void submitDiagramSendsItsRowsClearsItsFlagAndKeepFollowsFinish() throws Exception {
		SubmitDiagramDialog dialog = new SubmitDiagramDialog(a);
		// Keep stays disabled while Finish is off, yet keeps its ticked state. Example: tick
		// Finish, tick Keep, untick Finish; Keep is now disabled but still ticked, and the header
		// at the check below reads finish=false and keep=true.
		assertFalse(dialog.finishCheckBox.isSelected());
		assertFalse(dialog.keepCheckBox.isEnabled());
		dialog.finishCheckBox.setSelected(true);
		dialog.keepCheckBox.setSelected(true);
		dialog.finishCheckBox.setSelected(false);
		assertFalse(dialog.keepCheckBox.isEnabled());
		assertTrue(dialog.keepCheckBox.isSelected());

		// Both diagrams are flagged, so the check below can show that submitting a clears a's flag
		// and leaves b's set.
		a.getContexts()[0].getAnnotationSet().setModified(true);
		b.getContexts()[0].getAnnotationSet().setModified(true);
		dialog.commentArea.setText("done");
		click(find(dialog, "Submit"));
		String sent = submission();
		assertTrue(sent, sent.startsWith("user=" + System.getProperty("user.name") + "\nfinish=false\nkeep=true\ncomment=done\n"));
		// Each row is sent as the table name followed by tab-separated upper-case COLUMN=value
		// pairs, and the line ends with a newline.
		assertTrue(sent, sent.contains("Annotation\tID=7601\tTYPE=Arrow\t") && sent.contains("AnnotationPenPoint\tID=7701\tANNOTATION=7601\tAINDEX=0\tX=5\tY=6\n"));
		assertFalse(sent.contains("7602"));
		assertFalse(a.getContexts()[0].getAnnotationSet().isModified());
		assertTrue(b.getContexts()[0].getAnnotationSet().isModified());

		SubmitDiagramDialog cancelled = new SubmitDiagramDialog(a);
		// Hosted in a JDialog so that Cancel has a window to dispose; isDisplayable false confirms
		// it was disposed and nothing new was written.
		JDialog window = new JDialog();
		window.add(cancelled);
		window.pack();
		click(find(cancelled, "Cancel"));
		assertFalse(window.isDisplayable());
		assertEquals(sent, submission());
	}

	/**
	 * With b modified and Finish ticked, Submit raises "Cannot Finish Project". The answering
	 * thread must start before the click, because the click blocks until that dialog is closed.
	 */
	private SubmitDiagramDialog finishWhileBIsModified(String button) throws Exception {
		b.getContexts()[0].getAnnotationSet().setModified(true);
		SubmitDiagramDialog dialog = new SubmitDiagramDialog(a);
		dialog.finishCheckBox.setSelected(true);
		answer("Cannot Finish Project", button);
		click(find(dialog, "Submit"));
		return dialog;
	}

	@Test
	public void finishingWithAnotherDiagramModifiedAsksFirst() throws Exception {
		// Both Cancel and the close box abort, so nothing is written.
		finishWhileBIsModified("Cancel");
		finishWhileBIsModified(null);
		assertNull(submission());

		// This choice unticks Finish and sends only diagram a.
		SubmitDiagramDialog dialog = finishWhileBIsModified("Submit diagram but not finish project");
		assertFalse(dialog.finishCheckBox.isSelected());
		String sent = submission();
		assertTrue(sent.contains("finish=false") && !sent.contains("7602"));
		// The sent file is removed so that submission() sees only the next one.
		new File(server, "submissions").listFiles()[0].delete();

		// This choice sends both diagrams with finish=true, clears b's flag and marks binding 0 of
		// project 7777 finished in the repository.
		finishWhileBIsModified("Submit whole project");
		sent = submission();
		assertTrue(sent.contains("finish=true") && sent.contains("ID=7601") && sent.contains("ID=7602"));
		assertFalse(b.getContexts()[0].getAnnotationSet().isModified());
		assertTrue(new ProjectRepository(server).findBinding(7777, 0).getStatus().isFinished());
	}

	@Test
	public void aFailedSubmissionShowsAnErrorBox() throws Exception {
		// A plain file occupies the submissions path, so writing the submission is expected to
		// fail, show an error box and leave a's flag set.
		assertTrue(new File(server, "submissions").createNewFile());
		a.getContexts()[0].getAnnotationSet().setModified(true);
		AtomicBoolean shown = answer("Error", "OK");
		click(find(new SubmitDiagramDialog(a), "Submit"));
		assertTrue(shown.get());
		assertTrue(a.getContexts()[0].getAnnotationSet().isModified());
	}

	@Test
	public void submitProjectSendsAllDiagramsAndCompletesTheProject() throws Exception {
		SubmitProjectDialog dialog = new SubmitProjectDialog(project);
		// The project dialog starts with Finish ticked and Keep enabled but unticked.
		assertTrue(dialog.finishCheckBox.isSelected());
		assertTrue(dialog.keepCheckBox.isEnabled());
		assertFalse(dialog.keepCheckBox.isSelected());
		dialog.keepCheckBox.setSelected(true);
		click(find(dialog, "Submit"));
		String sent = submission();
		assertTrue(sent.contains("finish=true\nkeep=true\n") && sent.contains("ID=7601") && sent.contains("ID=7602"));
		// When kept, the project is not completed on the server.
		assertFalse(new ProjectRepository(server).findProject(7777).getData().isCompleted());
		new File(server, "submissions").listFiles((dir, name) -> name.endsWith(".txt"))[0].delete();

		// not kept: the server completes it (the next Download takes that over); the sample file stays
		click(find(new SubmitProjectDialog(project), "Submit"));
		assertTrue(submission().contains("finish=true\nkeep=false\n"));
		assertTrue(new ProjectRepository(server).findProject(7777).getData().isCompleted());
		assertEquals("projects=7777\n7777.name=Fixture\n", Files.readString(new File(server, "server.properties").toPath()));

		SubmitProjectDialog cancelled = new SubmitProjectDialog(project);
		JDialog window = new JDialog();
		window.add(cancelled);
		window.pack();
		sent = submission();
		click(find(cancelled, "Cancel"));
		assertFalse(window.isDisplayable());
		assertEquals(sent, submission());
	}
}
