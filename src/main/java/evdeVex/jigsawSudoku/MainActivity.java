/*
 * Runs the jigsaw sudoku screen and keeps the game in the default preferences, so the game
 * outlasts a restart. onCreate restores the saved game when "activePuzzle" is set, else draws a
 * random bank puzzle. Each menu item and button handler forwards to SudokuView and then calls
 * showControls. showControls rebuilds the visible bars, the Save button and the tutorial text from
 * the view's tutorialActive flag, the "enteringSudoku" preference and tutorialStep. tutorialStep
 * must move together with the view's nextTutorial and previousTutorial calls, because it indexes
 * the tutorial_steps array.
 */
package evdeVex.jigsawSudoku;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.Random;

@SuppressWarnings("deprecation")
public class MainActivity extends Activity {
    private SudokuView sudokuView;
    private SharedPreferences sp;
    /**
     * Index into R.array.tutorial_steps, kept within 0 to 3 by the Previous and Next enabled
     * states; it lives only in this field, not in preferences.
     */
    private int tutorialStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sudokuView = findViewById(R.id.sudokuView);
        // The game lives in the default preferences, which the settings screen writes too.
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The default of false means a first start with empty preferences goes to newGame.
        if (sp.getBoolean("activePuzzle", false)) {
            sudokuView.loadPuzzle(sp);
        } else {
            newGame();
        }
        // Runs after either branch, so the notes toggle shows the mode of a restored game.
        showControls();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the settings on every return to this screen, so changes made in SettingsActivity
        // take effect when the user comes back.
        sudokuView.loadPreferences(sp);
    }

    private void newGame() {
        String[] puzzles = getResources().getStringArray(R.array.puzzles);
        // nextInt(length) gives an index from 0 to length-1, for example 0 to 9 for ten puzzles;
        // an empty array would make nextInt throw.
        Puzzle puzzle = new Puzzle(puzzles[new Random().nextInt(puzzles.length)]);
        puzzle.Shuffle();

        // setPuzzle stores the puzzle but not the player's state, so the old state is reset here.
        sp.edit().putBoolean("custom", false).putBoolean("enteringLines", false).putBoolean("enteringSudoku", false)
                .putBoolean("takingNotes", false).putInt("checkedCell", -1).apply();
        sudokuView.setPuzzle(puzzle, sp);
        // Runs after setPuzzle, so the clearing applies to the new puzzle.
        sudokuView.clearSudoku();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    // No menu while the tutorial runs: End returns to the game.
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.setGroupVisible(0, !sudokuView.tutorialActive);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.newGame) {
            newGame();
        } else if (id == R.id.enterSudoku) {
            // enteringLines makes the first Save press end border drawing, and enteringSudoku
            // keeps the Save button visible until the second press.
            sp.edit().putBoolean("custom", true).putBoolean("enteringLines", true).putBoolean("enteringSudoku", true).apply();
            sudokuView.enterSudoku();
        } else if (id == R.id.clear) {
            sudokuView.clearSudoku();
        } else if (id == R.id.tutorial) {
            // The tutorial writes to its own preferences, so the saved game stays as it is.
            SharedPreferences tutorialSp = getSharedPreferences("tutorial", MODE_PRIVATE);
            // apply updates the in-memory values at once, so startTutorial already reads the
            // emptied store.
            tutorialSp.edit().clear().apply();
            tutorialStep = 0;
            // Step 0 here matches the reset of tutorialStep on the line above.
            sudokuView.startTutorial(tutorialSp, 0, this, new Puzzle());
        } else if (id == R.id.settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        // Runs only for handled items; the super branch returns before this line.
        showControls();
        return true;
    }

    private void showControls() {
        boolean tutorial = sudokuView.tutorialActive;
        ((ToggleButton) findViewById(R.id.notes)).setChecked(sudokuView.isTakingNotes());
        findViewById(R.id.tutorialBar).setVisibility(tutorial ? View.VISIBLE : View.GONE);
        findViewById(R.id.colorBar).setVisibility(tutorial ? View.GONE : View.VISIBLE);
        findViewById(R.id.fill).setVisibility(tutorial ? View.GONE : View.VISIBLE);
        findViewById(R.id.save).setVisibility(!tutorial && sp.getBoolean("enteringSudoku", false) ? View.VISIBLE : View.GONE);
        if (tutorial) {
            ((TextView) findViewById(R.id.tutorialText)).setText(getResources().getStringArray(R.array.tutorial_steps)[tutorialStep]);
            findViewById(R.id.previous).setEnabled(tutorialStep > 0);
            // With Next disabled at step 3 and Previous at step 0, tutorialStep stays a valid
            // index if the array has at least four entries.
            findViewById(R.id.next).setEnabled(tutorialStep < 3);
        }
        // Makes Android call onPrepareOptionsMenu again, so the menu follows tutorialActive.
        invalidateOptionsMenu();
    }

    public void pressNumber(View v) {
        // The digit is read from the button label, so a button showing "7" enters 7; a label that
        // is not a number would make parseInt throw.
        boolean finished = sudokuView.pressAndIsFinished(Integer.parseInt(((Button) v).getText().toString()));
        if (sudokuView.tutorialActive) {
            // Step 1 ends when the view accepts the 5, step 2 when a note is entered.
            if (finished || tutorialStep == 2 && sudokuView.noteIsEntered()) {
                continueTutorial(null);
            }
        } else if (finished) {
            Toast.makeText(this, R.string.solved, Toast.LENGTH_LONG).show();
        }
    }

    public void toggleNotes(View v) {
        sudokuView.changeTakingNotes();
        showControls();
    }

    // The view switches to note mode but saves neither the color nor the mode.
    public void chooseColor(View v) {
        String color = (String) v.getTag();
        sudokuView.setNotePaintColor(color);
        sp.edit().putString("noteColor", color).putBoolean("takingNotes", true).apply();
        showControls();
    }

    public void fillNotes(View v) {
        sudokuView.fillNotes();
    }

    // The first press ends the borders, the second turns the entered digits into givens.
    public void save(View v) {
        // Read before the write below. On the first press lines is true, so enteringSudoku stays
        // true and Save stays visible; on the second press lines is false, so enteringSudoku
        // becomes false and Save is hidden.
        boolean lines = sp.getBoolean("enteringLines", false);
        sudokuView.save();
        sp.edit().putBoolean("enteringLines", false).putBoolean("enteringSudoku", lines).apply();
        showControls();
    }

    public void continueTutorial(View v) {
        // Incremented before showControls, which then shows the text for the new step.
        tutorialStep++;
        sudokuView.nextTutorial();
        showControls();
    }

    public void previousTutorial(View v) {
        tutorialStep--;
        sudokuView.previousTutorial();
        showControls();
    }

    public void endTutorial(View v) {
        // Reloading from the default preferences brings back the saved game and settings, since
        // the tutorial wrote only to its own store; tutorialStep is reset later when the tutorial
        // menu item is chosen.
        sudokuView.loadPuzzle(sp);
        sudokuView.loadPreferences(sp);
        showControls();
    }
}
