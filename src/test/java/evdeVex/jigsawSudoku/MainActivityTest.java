/*
 * Robolectric tests that drive MainActivity the way a user would and then inspect SudokuView's
 * private fields. tap turns a cell index into a touch at the cell centre, press clicks a digit
 * button found by its position in the layout, and get reads view fields by reflection. restart
 * recreates the activity through the controller, so a check made after it shows what survives
 * through preferences. A renamed SudokuView field or a reordered layout makes these helpers fail
 * before any assertion runs.
 */
package evdeVex.jigsawSudoku;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SudokuView view;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        refresh();
    }

    private void refresh() {
        activity = controller.get();
        // Must run after every recreate, because the controller then holds a new activity and the
        // old view reference would be stale.
        view = activity.findViewById(R.id.sudokuView);
    }

    private void restart() {
        controller.recreate();
        refresh();
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
    }

    @SuppressWarnings("unchecked")
    private <T> T get(String name) throws Exception {
        // getDeclaredField finds only fields declared in SudokuView itself and throws
        // NoSuchFieldException when the name no longer exists.
        Field field = SudokuView.class.getDeclaredField(name);
        field.setAccessible(true);
        // The cast is unchecked, so asking for the wrong type surfaces as a ClassCastException at
        // the caller.
        return (T) field.get(view);
    }

    private void touch(float x, float y) throws Exception {
        // Positions from startingCellLocations are shifted by the view's offsets before being
        // dispatched as view coordinates.
        x += (int) get("horizontalOffset");
        y += (int) get("verticalOffset");
        // Only ACTION_DOWN is sent, so every touch in these tests depends on the view reacting to
        // the down event.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private void tap(int cell) throws Exception {
        int[] start = get("startingCellLocations");
        // For cell 20 the column is 20 % 9 = 2 and the row is 20 / 9 = 2, so the touch lands
        // midway between start[2] and start[3] on both axes.
        touch((start[cell % 9] + start[cell % 9 + 1]) / 2f, (start[cell / 9] + start[cell / 9 + 1]) / 2f);
    }

    private void press(int digit) {
        // The digit buttons are expected as children 1 to 9 of the layout's last row, so digit - 1
        // picks the button.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(digit - 1).performClick();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private int firstEmpty(int from) throws Exception {
        int[] fixed = get("fixedValues");
        int r = from;
        // There is no bound check, so with no empty cell at or after from the scan passes index 80
        // and throws.
        while (fixed[r] > 0) {
            r++;
        }
        return r;
    }

    @Test
    public void firstStartShowsBankPuzzleAndRestartKeepsTheGame() throws Exception {
        int[] fixed = get("fixedValues");
        int givens = 0;
        for (int value : fixed) {
            givens += value > 0 ? 1 : 0;
        }
        // Any bank puzzle can be drawn, so the bank puzzles are expected to have 30 givens each.
        assertEquals(30, givens);
        assertEquals(9, this.<ArrayList<Integer>[]>get("chaosBlocks")[8].size());

        int r = firstEmpty(0);
        tap(r);
        press(7);
        restart();
        assertArrayEquals(fixed, get("fixedValues"));
        assertEquals(7, this.<int[]>get("cellValues")[r]);

        // A new game starts from its own givens, without the last game's values.
        menu(R.id.newGame);
        restart();
        int[] values = get("cellValues");
        assertArrayEquals(get("fixedValues"), values);
    }

    @Test
    public void digitsEnterClearAndSolve() throws Exception {
        int r = firstEmpty(0);
        tap(r);
        assertEquals(r, (int) get("checkedCell"));
        press(4);
        assertEquals(4, this.<int[]>get("cellValues")[r]);
        // Pressing the digit a cell already holds clears it back to 0.
        press(4);
        assertEquals(0, this.<int[]>get("cellValues")[r]);

        int[] solution = get("solutionValues");
        // The first empty cell is left for last so that the wrong and then the right final digit
        // can be tested.
        int last = firstEmpty(0);
        for (int i = last + 1; i < 81; i++) {
            if (this.<int[]>get("fixedValues")[i] == 0) {
                tap(i);
                press(solution[i]);
            }
        }
        tap(last);
        // solution % 9 + 1 always differs from the solution digit, for example 9 gives 1 and 4
        // gives 5, so the grid is full but wrong and no toast appears.
        press(solution[last] % 9 + 1);
        assertNull(ShadowToast.getTextOfLatestToast());
        press(solution[last]);
        assertEquals(activity.getString(R.string.solved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noteModeAddsAndRemovesNotesAndKeepsThemOnRestart() throws Exception {
        int r = firstEmpty(0);
        click(R.id.notes);
        tap(r);
        press(3);
        press(6);
        // The second 3 removes the first, leaving only "6".
        press(3);
        restart();
        assertTrue(activity.<android.widget.ToggleButton>findViewById(R.id.notes).isChecked());
        assertEquals("6", this.<String[]>get("noteValues")[r]);
        assertEquals(0, this.<int[]>get("cellValues")[r]);

        // A 6 entered in a linked cell takes the note away, also after a restart.
        int linked = firstEmpty(r + 1);
        // Stops at the first empty cell after r in the same row or column; firstEmpty throws if
        // none exists.
        while (linked / 9 != r / 9 && linked % 9 != r % 9) {
            linked = firstEmpty(linked + 1);
        }
        // Turns notes off, so the 6 is entered as a value and not as a note.
        click(R.id.notes);
        tap(linked);
        press(6);
        restart();
        assertEquals("", this.<String[]>get("noteValues")[r]);
    }

    @Test
    public void chosenNoteColorIsUsedAndKept() throws Exception {
        int r = firstEmpty(0);
        // The color buttons are found by tag; the check below shows that choosing a color also
        // switches on note mode.
        activity.getWindow().getDecorView().findViewWithTag("BLUE").performClick();
        assertTrue(activity.<android.widget.ToggleButton>findViewById(R.id.notes).isChecked());
        tap(r);
        press(2);
        restart();
        assertEquals("BLUE", get("currentColor"));
        assertEquals("2", this.<String[]>get("blueNoteValues")[r]);
        // A note taken in blue goes to blueNoteValues and not to the plain notes.
        assertEquals("", this.<String[]>get("noteValues")[r]);
    }

    @Test
    public void fillNotesLeavesOnlyPossibleDigits() throws Exception {
        tap(firstEmpty(0));
        // One correct value is entered first, so fill must also respect a digit the player
        // entered, not only the givens.
        press(this.<int[]>get("solutionValues")[firstEmpty(0)]);
        click(R.id.fill);

        int[] values = get("cellValues");
        ArrayList<Integer>[] blocks = get("chaosBlocks");
        String[] notes = get("noteValues");
        for (int r = 0; r < 81; r++) {
            StringBuilder expected = new StringBuilder();
            // Expected notes list, in ascending order, each digit that no cell in the same row,
            // column or jigsaw block holds; a filled cell expects "" because the loop does not run
            // for it.
            for (int d = 1; d <= 9 && values[r] == 0; d++) {
                boolean held = false;
                for (int i = 0; i < 81; i++) {
                    boolean linked = i / 9 == r / 9 || i % 9 == r % 9;
                    for (ArrayList<Integer> block : blocks) {
                        linked |= block.contains(i) && block.contains(r);
                    }
                    held |= linked && values[i] == d;
                }
                if (!held) {
                    expected.append(d);
                }
            }
            assertEquals("cell " + r, values[r] == 0 ? expected.toString() : "", notes[r]);
        }
    }

    @Test
    public void clearKeepsOnlyTheGivens() throws Exception {
        // Copied, so later changes to the view's array cannot alter the expected givens.
        int[] fixed = this.<int[]>get("fixedValues").clone();
        tap(firstEmpty(0));
        press(5);
        click(R.id.notes);
        tap(firstEmpty(firstEmpty(0) + 1));
        press(8);
        menu(R.id.clear);
        restart();
        assertArrayEquals(fixed, get("fixedValues"));
        assertArrayEquals(fixed, get("cellValues"));
        for (String note : this.<String[]>get("noteValues")) {
            assertEquals("", note);
        }
    }

    @Test
    public void settingSwitchedOffChangesTheGame() throws Exception {
        menu(R.id.settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Clicks position 3, the fourth entry in the settings list; the check below expects it to
        // control whether an entered digit removes matching notes.
        settings.getListView().performItemClick(null, 3, 0);
        // Pausing and resuming runs onResume, which loads the changed setting into the view.
        controller.pause().resume();

        // Two empty cells in one row: a note in one stays when the other gets that digit.
        int a = firstEmpty(0), b = a + 1;
        // Moves on until both a and its right neighbour b are empty and in the same row.
        while (this.<int[]>get("fixedValues")[b] > 0 || b / 9 != a / 9) {
            a = firstEmpty(a + 1);
            b = a + 1;
        }
        click(R.id.notes);
        tap(b);
        press(9);
        click(R.id.notes);
        tap(a);
        press(9);
        assertEquals("9", this.<String[]>get("noteValues")[b]);
    }

    @Test
    public void tutorialWalksThroughAndReturnsToTheGame() throws Exception {
        // A value and a note are set first, so the test can check that they come back after the
        // tutorial.
        int r = firstEmpty(0);
        tap(r);
        press(1);
        click(R.id.notes);
        tap(firstEmpty(r + 1));
        press(2);
        String[] notes = this.<String[]>get("noteValues").clone();
        click(R.id.notes);
        String[] steps = activity.getResources().getStringArray(R.array.tutorial_steps);
        TextView text = activity.findViewById(R.id.tutorialText);

        menu(R.id.tutorial);
        assertEquals(steps[0], text.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.colorBar).getVisibility());
        // Cell 40 is the centre (row 4, column 4); tapping it advances the text to step 1.
        tap(40);
        assertEquals(steps[1], text.getText().toString());
        press(5);
        assertEquals(steps[2], text.getText().toString());
        click(R.id.previous);
        click(R.id.next);
        // Step 2 finishes when a note is entered, which needs note mode switched on.
        click(R.id.notes);
        tap(0);
        press(3);
        assertEquals(steps[3], text.getText().toString());
        assertFalse(activity.findViewById(R.id.next).isEnabled());

        click(R.id.end);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.colorBar).getVisibility());
        assertEquals(1, this.<int[]>get("cellValues")[r]);
        assertArrayEquals(notes, get("noteValues"));

        // Ended at step 0, the game still shows its notes.
        menu(R.id.tutorial);
        click(R.id.end);
        assertTrue(get("drawNotes"));
    }

    @Test
    public void enteredSudokuIsKeptAndANewEntryStartsWithoutBorders() throws Exception {
        menu(R.id.enterSudoku);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.save).getVisibility());
        int[] start = get("startingCellLocations");
        // The border below cell 4 (row 0, column 4) and the one right of cell 20.
        touch((start[4] + start[5]) / 2f, start[1]);
        // x = start[3] is the line between columns 2 and 3 in row 2; with 8 inner lines per row
        // its index is 2 * 8 + 2 = 18.
        touch(start[3], (start[2] + start[3]) / 2f);
        click(R.id.save);
        restart();
        assertTrue(this.<boolean[]>get("horizontalLines")[4]);
        assertTrue(this.<boolean[]>get("verticalLines")[2 * 8 + 2]);
        tap(10);
        press(6);
        // The first Save ended border drawing; this second one turns the 6 into a given and hides
        // Save.
        click(R.id.save);
        assertEquals(View.GONE, activity.findViewById(R.id.save).getVisibility());
        restart();
        assertTrue(this.<boolean[]>get("horizontalLines")[4]);
        assertTrue(this.<boolean[]>get("verticalLines")[2 * 8 + 2]);
        assertEquals(6, this.<int[]>get("fixedValues")[10]);
        assertEquals(View.GONE, activity.findViewById(R.id.save).getVisibility());

        menu(R.id.newGame);
        restart();
        assertFalse(get("custom"));
        assertEquals(9, this.<ArrayList<Integer>[]>get("chaosBlocks")[0].size());

        menu(R.id.enterSudoku);
        restart();
        // Both arrays hold 72 borders, 8 inner lines across 9 rows or columns, and all must be off
        // for a new entry.
        for (int i = 0; i < 72; i++) {
            assertFalse(this.<boolean[]>get("horizontalLines")[i] || this.<boolean[]>get("verticalLines")[i]);
        }
    }

    @Test
    public void everyBankPuzzleStaysConsistentAfterShuffle() {
        for (String s : RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.puzzles)) {
            Puzzle puzzle = new Puzzle(s);
            puzzle.Shuffle();
            int[] fixed = puzzle.getFixedValues(), solution = puzzle.getSolutionValues();
            // Rows 0 to 8 track the rows, 9 to 17 the columns and 18 to 26 the blocks, each
            // indexed by digits 1 to 9.
            boolean[][] seen = new boolean[27][10];
            boolean[] covered = new boolean[81];
            for (int b = 0; b < 9; b++) {
                for (int cell : puzzle.getChaosBlocks()[b]) {
                    // Fails if a block repeats a digit or if a cell belongs to two blocks.
                    assertFalse(seen[18 + b][solution[cell]] || covered[cell]);
                    seen[18 + b][solution[cell]] = covered[cell] = true;
                }
            }
            for (int i = 0; i < 81; i++) {
                assertFalse(seen[i / 9][solution[i]] || seen[9 + i % 9][solution[i]]);
                seen[i / 9][solution[i]] = seen[9 + i % 9][solution[i]] = true;
                // A given must be either 0 (empty) or the solution digit for that cell.
                assertTrue(fixed[i] == 0 || fixed[i] == solution[i]);
            }
        }
    }
}
