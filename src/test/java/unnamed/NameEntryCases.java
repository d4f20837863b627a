/*
 * Drives NameEntryForm's commands directly against the ranking store: OK adds the name and score,
 * Cancel stores nothing, a name already in the five asks through an Alert before its score is
 * replaced, and an empty store takes a first record. Each case seeds the store with Play.setOrder
 * and compares Play.order, which returns the texts sorted.
 */
package unnamed;

import static com.phoenix.phoenixdances.Emu.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import com.phoenix.phoenixdances.ScreenManager;

public class NameEntryCases extends InEmulator {
	/**
	 * Already in sorted order, so it compares equal to Play.order's result.
	 */
	private static final String[] TOP = { "a;50", "b;40", "c;30", "d;20", "e;10" };
	private NameEntryForm form;

	/** The form keeps the store open, and closing it elsewhere would close it for the form too. */
	private void openForm(String... records) throws Exception {
		Play.setOrder(records);
		reset(null);
		// 99 is the score that later shows in the stored texts, as in zz;99.
		form = new NameEntryForm(false, 99);
		ScreenManager.setScreen(form);
		waitFor("form shown", () -> shown() instanceof Form);
	}

	private void choose(String command, String name) {
		if (name != null) {
			((TextField) get(form, "nameField")).setString(name);
		}
		// Calls commandAction as the display would, with the command read from the form's private
		// field and the displayable shown now.
		form.commandAction((Command) get(form, command), shown());
	}

	private void assertBackInMenu() {
		assertTrue("screen " + current(), current() instanceof MainMenu);
		// The switch back to the canvas is polled rather than checked at once.
		waitFor("canvas shown again", () -> shown() == canvas());
	}

	@Test
	public void okAddsNameAndScoreAndKeepsTheOthers() throws Exception {
		openForm(TOP);
		choose("okCommand", "zz");
		// zz sorts after e, so the new record is last.
		assertEquals(Arrays.asList("a;50", "b;40", "c;30", "d;20", "e;10", "zz;99"), Play.order());
		assertBackInMenu();
	}

	@Test
	public void cancelStoresNothing() throws Exception {
		openForm(TOP);
		choose("cancelCommand", "zz");
		assertEquals(Arrays.asList(TOP), Play.order());
		assertBackInMenu();
	}

	@Test
	public void nameAlreadyInTopFiveAsksBeforeOverwriting() throws Exception {
		openForm(TOP);
		choose("okCommand", "b");
		waitFor("overwrite alert", () -> shown() instanceof Alert);
		choose("overwriteCancelCommand", null);
		// Cancel on the alert goes back to the same form, so OK can be tried again.
		waitFor("form again", () -> shown() == get(form, "form"));

		choose("okCommand", "b");
		waitFor("overwrite alert again", () -> shown() instanceof Alert);
		choose("confirmCommand", null);
		// b keeps one record, its score now 99, and no sixth record is added.
		assertEquals(Arrays.asList("a;50", "b;99", "c;30", "d;20", "e;10"), Play.order());
		assertBackInMenu();
	}

	@Test
	public void okOnAnEmptyStoreAddsTheFirstRecord() throws Exception {
		openForm();
		choose("okCommand", "zz");
		assertEquals(Arrays.asList("zz;99"), Play.order());
		assertBackInMenu();
	}
}
