/*
 * Exercises the widgets directly on the installed headless phone. It checks rectangle union and
 * clipping, TableGrid column sizing and selection on an added row, and TextField keypad entry. The
 * keypad cases cover letter cycling, commit on another key, caret edits, digit-only constraints
 * and a held key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class UiTest {

	@BeforeClass
	public static void phone() throws InterruptedException {
		TestHost.install();
	}

	@Test
	public void dirtyRegionsMergeAndClipToTheScreen() {
		Rect region = new Rect(0, 0, 240, 10);
		region.union(new Rect(0, 10, 240, 10));
		// Rows 0–10 and 10–20 touch, so the union spans a height of 20.
		assertEquals("Rect(0, 0, 240, 20) at pos(0, 0)", region.describe());
		Rect screen = new Rect(0, 0, 240, 320);
		Rect clip = new Rect(200, 300, 100, 50);
		assertTrue(Rect.intersection(clip, screen, clip));
		// The result is written into the third argument: x 200 with width 100 is cut to 240 - 200
		// = 40, and y 300 with height 50 is cut to 320 - 300 = 20.
		assertEquals("Rect(200, 300, 40, 20) at pos(0, 0)", clip.describe());
		// A rect starting at x 240, the screen's right edge, misses it, so the call returns false
		// and the earlier width of 40 stays.
		assertFalse(Rect.intersection(new Rect(240, 0, 5, 5), screen, clip));
		assertEquals(40, clip.width);
	}

	@Test
	public void gridGivesFixedFitAndFillColumnsTheirWidths() {
		// Width 30 is fixed, -201 takes the content's width, and -200 takes what is left: 200 - 30
		// - fit.
		TableGrid grid = new TableGrid(new int[] { 30, -201, -200 }, new int[] { -201 });
		LabelItem fit = new LabelItem("fit", false);
		grid.setItem(fit, 1, 0);
		grid.setItem(new LabelItem("x", false), 2, 0);
		grid.setWidth(200);
		grid.validate();
		assertEquals(30, grid.getColumnWidth(0));
		assertEquals(fit.getWidth(), grid.getColumnWidth(1));
		assertEquals(200 - 30 - fit.getWidth(), grid.getColumnWidth(2));
		assertEquals(30 + fit.getWidth(), grid.getCell(2, 0).getRect().getLeft());
		assertEquals(200, grid.getWidth());

		TableGrid fitOnly = new TableGrid(new int[] { -201 }, new int[] { -201 });
		fitOnly.setItem(new LabelItem("fit", false), 0, 0);
		fitOnly.setWidth(200);
		fitOnly.validate();
		// With only fit columns, the grid shrinks to its content rather than keeping the 200 set.
		assertEquals(fit.getWidth(), fitOnly.getWidth());
	}

	@Test
	public void selectionStaysOnItsCellWhenARowIsAdded() {
		TableGrid grid = new TableGrid(new int[] { 30, 30 }, new int[] { -201 });
		grid.selectedColumn = 0;
		grid.selectedRow = 0;
		grid.addRow(-201);
		assertEquals(0, grid.selectedColumn);
		assertEquals(0, grid.selectedRow);
	}

	private static void type(TextField field, int key) {
		field.onClick(field, key);
		field.onRelease(field, key);
	}

	@Test
	public void keypadCyclesLettersAndCommitsOnAnotherKey() {
		TextField field = new TextField("");
		field.beginEdit();
		// Three presses of '2' cycle a, b, c; '3' commits c and starts d.
		type(field, '2');
		type(field, '2');
		type(field, '2');
		type(field, '3');
		assertEquals("cd", field.getValue());
		// After '#', a single '4' gives G rather than g.
		type(field, '#');
		type(field, '4');
		field.endEdit();
		assertEquals("cdG", field.getValue());
	}

	@Test
	public void fieldEditsAtTheCaretAndKeepsDigitsOnly() {
		TextField field = new TextField("abc");
		field.beginEdit();
		// Codes 2 then -8 on "abc" leave "ac", so the edit lands at the caret and not at the end.
		field.onClick(field, 2);
		field.onClick(field, -8);
		field.endEdit();
		assertEquals("ac", field.getValue());

		TextField empty = new TextField("");
		empty.beginEdit();
		empty.onClick(empty, 5);
		empty.onClick(empty, 2);
		empty.endEdit();
		assertEquals("", empty.getValue());

		TextField number = new TextField("");
		// Under constraints 3, repeated '7' appends digits instead of cycling, and setLabel drops
		// every non-digit: "1a2-3" becomes "123".
		number.setConstraints(3);
		number.beginEdit();
		type(number, '7');
		type(number, '7');
		number.endEdit();
		assertEquals("77", number.getValue());
		number.setLabel("1a2-3");
		assertEquals("123", number.getValue());
	}

	@Test
	public void holdingAKeyTypesItsDigit() {
		TextField field = new TextField("");
		field.beginEdit();
		field.onClick(field, '5');
		// Ticking 1000 while '5' is held makes the key type its digit instead of a letter.
		field.tick(1000);
		field.onRelease(field, '5');
		field.endEdit();
		assertEquals("5", field.getValue());
	}
}
