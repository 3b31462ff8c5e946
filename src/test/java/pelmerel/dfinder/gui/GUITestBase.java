package pelmerel.dfinder.gui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.zest.core.widgets.Graph;
import org.eclipse.zest.core.widgets.GraphNode;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.tests.bip2generators.GasStationGenerator;

/**
 * Starts the program's window (GUI.main's code) on a thread of its own, once per test class, and
 * drives it with SWT events as a user would: Selection on buttons and menu items, MouseDown and
 * MouseDoubleClick on graph nodes, and key presses (Display.post) in the GTK file dialogs.
 * Clicks are queued with asyncExec, without waiting for them, because several handlers run a
 * nested event loop and only return when the window closes; checks run with syncExec, which
 * those loops serve too. Needs an X display: run under xvfb-run.
 */
public abstract class GUITestBase {

	static final String DIR = "target/gui/";
	/** a gas station with two customers and one pump: 3 deadlocks for Global Positive Mapping */
	static String model;
	static GUI gui;
	static Thread uiThread;
	/** key presses for a file dialog, posted on the UI thread (see chooseFile) */
	static final BlockingQueue<Runnable> keys = new LinkedBlockingQueue<Runnable>();
	/** set when an SWT window gets a key press */
	static final AtomicBoolean keySeen = new AtomicBoolean();
	/** "default settings" in the working directory, as it was before the test, or null */
	static byte[] savedDefaults;

	@BeforeClass
	public static void startGUI() throws Exception {
		new File(DIR).mkdirs();
		model = new File(new GasStationGenerator().genGasStationExampleWithDeadlock(2, 1, DIR)).getAbsolutePath();
		File defaults = new File("default settings");
		savedDefaults = defaults.exists() ? Files.readAllBytes(defaults.toPath()) : null;
		// the window starts as on a first start, which writes the file anew
		defaults.delete();
		// the same settings as the command-line tests (output into target/)
		Config.getConfig().addFromFile("dfinder.config");
		new File(Config.getConfig().getString("output")).mkdirs();
		CountDownLatch displayMade = new CountDownLatch(1);
		uiThread = new Thread(() -> {
			// GUITools makes the Display when first touched, and SWT ties it to this thread.
			GUITools.display.getThread();
			pump();
			displayMade.countDown();
			gui = new GUI();
			gui.init();
		});
		uiThread.setDaemon(true);
		uiThread.start();
		displayMade.await(30, TimeUnit.SECONDS);
		// Runs once init has opened the window and entered its event loop.
		run(() -> GUITools.display.addFilter(SWT.KeyDown, e -> keySeen.set(true)));
	}

	@AfterClass
	public static void stopGUI() throws Exception {
		if (GUITools.display.isDisposed())
			return;
		GUITools.display.asyncExec(() -> GUITools.shell.dispose());
		uiThread.join(30000);
		File defaults = new File("default settings");
		if (savedDefaults == null)
			defaults.delete();
		else
			Files.write(defaults.toPath(), savedDefaults);
	}

	/**
	 * posts the queued key presses; an SWT timer runs this every 20 ms, also while a file dialog
	 * is open, when SWT may not serve syncExec
	 */
	static void pump() {
		GUITools.display.timerExec(20, GUITestBase::pump);
		for (Runnable key; (key = keys.poll()) != null;)
			key.run();
	}

	/** runs the code on the UI thread and returns its result; errors are rethrown here */
	static <T> T call(Callable<T> code) {
		FutureTask<T> task = new FutureTask<T>(code);
		GUITools.display.syncExec(task);
		try {
			return task.get();
		} catch (ExecutionException e) {
			if (e.getCause() instanceof Error)
				throw (Error) e.getCause();
			throw new RuntimeException(e.getCause());
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static void run(Runnable code) {
		call(() -> {
			code.run();
			return null;
		});
	}

	/** a Selection event on the widget, as a click on it; queued, not waited for */
	static void click(Widget widget) {
		GUITools.display.asyncExec(() -> widget.notifyListeners(SWT.Selection, new Event()));
	}

	/** the button with this text in the window or group (or the main window) */
	static Button button(Composite parent, String text) {
		Button button = call(() -> find(parent == null ? GUITools.shell : parent, text));
		assertNotNull("no button " + text, button);
		return button;
	}

	static Button button(String text) {
		return button(null, text);
	}

	private static Button find(Composite parent, String text) {
		for (Control c : parent.getChildren()) {
			Button found = c instanceof Composite ? find((Composite) c, text) : null;
			if (c instanceof Button && ((Button) c).getText().equals(text))
				found = (Button) c;
			if (found != null)
				return found;
		}
		return null;
	}

	/** the File or Help menu item whose text starts with this */
	static MenuItem menu(String text) {
		return call(() -> {
			for (MenuItem top : GUITools.shell.getMenuBar().getItems())
				for (MenuItem item : top.getMenu().getItems())
					if (item.getText().startsWith(text))
						return item;
			fail("no menu item " + text);
			return null;
		});
	}

	/** the open shell with this title, waiting for it to appear */
	static Shell shell(String title) {
		for (int i = 0; i < 100; i++) {
			Shell found = call(() -> {
				for (Shell s : GUITools.display.getShells())
					if (!s.isDisposed() && s.isVisible() && s.getText().equals(title))
						return s;
				return null;
			});
			if (found != null)
				return found;
			sleep(100);
		}
		fail("no window " + title);
		return null;
	}

	static GraphNode node(Graph graph, String text) {
		return call(() -> {
			for (GraphNode n : graph.getNodes())
				if (n.getText().equals(text))
					return n;
			fail("no node " + text);
			return null;
		});
	}

	/** a double click on the node: MouseDown (selects it), then MouseDoubleClick */
	static void doubleClick(Graph graph, String text) {
		GraphNode node = node(graph, text);
		GUITools.display.asyncExec(() -> {
			Event e = new Event();
			e.button = 1;
			e.x = node.getLocation().x + node.getSize().x / 2;
			e.y = node.getLocation().y + node.getSize().y / 2;
			graph.notifyListeners(SWT.MouseDown, e);
			graph.notifyListeners(SWT.MouseUp, e);
			graph.notifyListeners(SWT.MouseDoubleClick, e);
		});
	}

	/**
	 * Answers the GTK file dialog a handler has opened: pastes the path and presses Enter with
	 * Display.post (X key events, as a user would). The dialog is not an SWT widget, so no
	 * event says when it is up: the keys are pressed once a probe key no longer reaches the SWT
	 * windows, and again until the handler's effect is seen. While the dialog is open SWT may
	 * not serve syncExec, so the effect is checked on this thread.
	 */
	static void chooseFile(String path, boolean open, BooleanSupplier done) {
		for (int attempt = 0; attempt < 30; attempt++) {
			sleep(300);
			if (done.getAsBoolean())
				return;
			if (!dialogUp())
				continue;
			// The path is pasted: typed key by key, it would race the dialog's completion.
			keys.add(() -> {
				Clipboard clipboard = new Clipboard(GUITools.display);
				clipboard.setContents(new Object[] { path }, new Transfer[] { TextTransfer.getInstance() });
				clipboard.dispose();
				if (open)
					key(SWT.CTRL, 'l');
				key(SWT.CTRL, 'a');
				key(SWT.CTRL, 'v');
			});
			sleep(300);
			keys.add(() -> key(SWT.CR, '\0'));
			sleep(700);
		}
		fail("the file dialog did not take " + path);
	}

	/** presses Escape in the file dialog a handler has opened, and waits for it to close */
	static void cancelFile() {
		boolean pressed = false;
		for (int attempt = 0; attempt < 30; attempt++) {
			sleep(300);
			boolean up = dialogUp();
			if (!up && pressed)
				return;
			if (up) {
				pressed = true;
				keys.add(() -> key(SWT.ESC, '\0'));
			}
		}
		fail("no file dialog was cancelled");
	}

	/** whether a file dialog is up: a probe key then no longer reaches the SWT windows */
	private static boolean dialogUp() {
		keySeen.set(false);
		keys.add(() -> key(SWT.SHIFT, '\0'));
		sleep(300);
		return !keySeen.get();
	}

	/** presses the character with the modifier key held, or the key alone when character is 0 */
	private static void key(int modifier, char character) {
		if (modifier != 0)
			post(SWT.KeyDown, modifier, '\0');
		if (character != '\0') {
			post(SWT.KeyDown, 0, character);
			post(SWT.KeyUp, 0, character);
		}
		if (modifier != 0)
			post(SWT.KeyUp, modifier, '\0');
	}

	private static void post(int type, int keyCode, char character) {
		Event e = new Event();
		e.type = type;
		e.keyCode = keyCode;
		e.character = character;
		GUITools.display.post(e);
	}

	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static String read(String file) throws IOException {
		return new String(Files.readAllBytes(Paths.get(file)));
	}
}
