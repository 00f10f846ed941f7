/*
 * A custom Android view that draws and edits a 9x9 jigsaw sudoku: givens, entered values, four
 * colour sets of pencil notes, and thick region borders. A puzzle arrives through setPuzzle,
 * loadPuzzle, startTutorial or enterSudoku; determineLinkedCells then derives each cell's peers
 * and, for generated puzzles, the border flags. calculateDimensions must have sized the cells
 * before onDraw reads the value, note and border arrays. Touches either select a cell or, in
 * line-entry mode, toggle a border, and pressAndIsFinished, addNoteValue and fillNotes change cell
 * state. Most changes are written at once through a SharedPreferences editor, so one of the
 * puzzle-loading calls must run before any editing call.
 */
package evdeVex.jigsawSudoku;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"SpellCheckingInspection", "UnusedAssignment", "ConstantConditions"})
public class SudokuView extends View {
    // Pixel size of one cell; calculateDimensions always sets both to the same value, so cells are
    // square.
    private int cellWidth, cellHeight;
    // Pixel offsets that centre the grid inside the view; every draw position and touch coordinate
    // is shifted by them.
    private int horizontalOffset, verticalOffset;
    // thickLineWidth is the border stroke in pixels once selectPaints has converted it from dp;
    // totalLineWidth is the room left around the cells for lines.
    private int totalLineWidth, thickLineWidth;
    // Ten pixel boundaries relative to the offsets: entry i is the left or top edge of column or
    // row i, and entry 9 is the far edge.
    private int[] startingCellLocations;
    private int numberCells, numberRows, numberColumns;
    // Cell values use the index row * 9 + column, and 0 means empty.
    private int[] cellValues;
    private int[] fixedValues;
    private int[] solutionValues;
    // Index of the selected cell, or -1 when none is selected.
    private int checkedCell;
    // Notes for each cell are strings of digit characters ("357" holds notes 3, 5 and 7), one
    // string per cell for each of gray, blue, red and green.
    private String[] noteValues, blueNoteValues, redNoteValues, greenNoteValues;
    private Paint fixedValuePaint, valuePaint, noteValuePaint, linePaint,
            blueNoteValuePaint, redNoteValuePaint, greenNoteValuePaint,
            selectedPaint, otherSelectedPaint, thickLinePaint, thickLinePaintGray, incorrectValuePaint, blackNoteValuePaint,
            linkedPaint;
    // Cleared during the early tutorial steps so that only values are drawn.
    private boolean drawNotes;
    private MainActivity main;
    private boolean highlightMistakes, highlightLinkedCells, highlightSameValue, removeImpossibleNotes, useNoteColors, takingNotes,
            enteringLines, fillGridWithPossibleNotes, custom;
    // One of "GRAY", "BLUE", "RED" or "GREEN"; it picks the note set that addNoteValue and
    // fillNotes write to.
    private String currentColor;
    // 72 flags each. verticalLines holds 9 rows of 8 gaps between columns, at index row * 8 + gap.
    // horizontalLines holds 8 boundaries between rows of 9 columns, at index boundary * 9 +
    // column. true draws a thick border.
    private boolean[] verticalLines, horizontalLines;
    private int currentTutorialStep;
    // Nine lists of cell indices, one for each jigsaw region.
    private ArrayList<Integer>[] chaosBlocks;
    // Maps each cell index to its peers; put overwrites the entry for a cell, and enterSudoku
    // clears the whole map.
    private final Map<Integer,  ArrayList<Integer>> linkedCellsMap;
    boolean tutorialActive;
    // Stays null until setPuzzle with preferences, loadPuzzle or startTutorial supplies it. Every
    // editing method writes through it.
    private SharedPreferences.Editor mEditor;

    public SudokuView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Paints are built before any puzzle exists. numberRows stays 0 until then, so onDraw
        // returns early.
        selectPaints();

        checkedCell = -1;
        drawNotes = true;
        takingNotes = false;
        enteringLines = false;
        custom = false;
        linkedCellsMap = new HashMap<>();
    }

    // Builds each cell's peer list from its row, its column and its region. Unless the layout is
    // custom, it then derives the thick borders as every boundary whose two neighbouring cells are
    // not in the same region.
    protected void determineLinkedCells() {
        int r1;
        for (int r = 0; r < 81; r++) {
            ArrayList<Integer> linkedCellTemp = new ArrayList<>();
            // Start of the cell's row: cell 20 gives 18, so cells 18 to 26 other than 20 are
            // added.
            r1 = r / 9 * 9;
            for (int i = r1; i <= r1 + 8; i++) {
                if (i != r) {
                    linkedCellTemp.add(i);
                }
            }
            // Column of the cell: 20 gives 2, and stepping by 9 adds 2, 11, 29, ... 74.
            r1 = r % 9;
            for (int i = r1; i <= 80; i += 9) {
                if (i != r) {
                    linkedCellTemp.add(i);
                }
            }

            // The whole region is added, including r itself and cells already added through the
            // row or column. onDraw's mistake check skips i == r, while removeNoteValues also
            // strips the digit from r's own notes.
            if (chaosBlocks != null) {
                for (int i = 0; i < 9; i++) {
                    if (chaosBlocks[i].contains(r)) {
                        linkedCellTemp.addAll(chaosBlocks[i]);
                    }
                }
            }

            linkedCellsMap.put(r, linkedCellTemp);
        }

        // Custom layouts keep the borders loaded from preferences or drawn by the user, so they
        // are not recomputed here.
        if (!custom) {
            verticalLines = new boolean[72];
            horizontalLines = new boolean[72];
            // Every boundary starts as a border; with no regions set, all of them stay drawn.
            for (int r = 0; r < 72; r++) {
                verticalLines[r] = true;
                horizontalLines[r] = true;
            }

            for (int r = 0; r < 81; r++) {
                if (chaosBlocks != null) {
                    for (int block = 0; block < 9; block++) {
                        if (chaosBlocks[block].contains(r)) {
                            if (r % 9 != 8) {
                                if (chaosBlocks[block].contains(r + 1)) {
                                    // r - r / 9 turns row * 9 + column into row * 8 + column,
                                    // which is a valid gap index because column < 8 here. Cell 20
                                    // (row 2, column 2) gives 18.
                                    verticalLines[r - r / 9] = false;
                                }
                            }
                            if (r / 9 < 8) {
                                if (chaosBlocks[block].contains(r + 9)) {
                                    // For rows 0 to 7, the cell index row * 9 + column is also the
                                    // index of the boundary below it.
                                    horizontalLines[r] = false;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public SudokuView(Context context) {
        this(context, null);
    }

    private void selectPaints() {
        //Paints the square that is selected (based in which square is touched)
        selectedPaint = new Paint();
        // The selected cell gets this layer and the lighter otherSelectedPaint on top (see
        // onDraw), so it reads darker than the other highlights.
        selectedPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        selectedPaint.setColor(ContextCompat.getColor(getContext(), R.color.selectedCellColor));
        selectedPaint.setAlpha(160);

        //Paints squares that contain the same number
        otherSelectedPaint = new Paint();
        otherSelectedPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        otherSelectedPaint.setColor(ContextCompat.getColor(getContext(), R.color.selectedCellColor));
        otherSelectedPaint.setAlpha(100);

        linkedPaint = new Paint();
        linkedPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linkedPaint.setColor(ContextCompat.getColor(getContext(), R.color.linkedCellColor));

        fixedValuePaint = new Paint();
        fixedValuePaint.setColor(Color.BLACK);
        fixedValuePaint.setAntiAlias(true);

        valuePaint = new Paint();
        valuePaint.setColor(ContextCompat.getColor(getContext(), R.color.valueColor));
        valuePaint.setAntiAlias(true);

        incorrectValuePaint = new Paint();
        incorrectValuePaint.setColor(Color.RED);
        incorrectValuePaint.setAntiAlias(true);

        currentColor = "GRAY";
        noteValuePaint = new Paint();
        noteValuePaint.setColor(ContextCompat.getColor(getContext(), R.color.noteColor));
        noteValuePaint.setAntiAlias(true);

        blueNoteValuePaint = new Paint();
        blueNoteValuePaint.setColor(ContextCompat.getColor(getContext(), R.color.noteColor1));
        blueNoteValuePaint.setAntiAlias(true);

        redNoteValuePaint = new Paint();
        redNoteValuePaint.setColor(ContextCompat.getColor(getContext(), R.color.noteColor2));
        redNoteValuePaint.setAntiAlias(true);

        greenNoteValuePaint = new Paint();
        greenNoteValuePaint.setColor(ContextCompat.getColor(getContext(), R.color.noteColor3));
        greenNoteValuePaint.setAntiAlias(true);

        blackNoteValuePaint = new Paint();
        blackNoteValuePaint.setColor(Color.BLACK);
        blackNoteValuePaint.setAntiAlias(true);
        blackNoteValuePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        linePaint = new Paint();
        linePaint.setColor(Color.BLACK);
        linePaint.setAntiAlias(true);
        // Converts 1 dp to pixels for the thin grid lines on this screen's density.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float lineSize1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
        linePaint.setStrokeWidth(lineSize1);
        linePaint.setStrokeWidth(lineSize1);

        thickLinePaint = new Paint();
        thickLinePaint.setColor(Color.BLACK);
        thickLinePaint.setTextAlign(Align.LEFT);

        thickLinePaintGray = new Paint();
        thickLinePaintGray.setColor(Color.LTGRAY);
        thickLinePaintGray.setTextAlign(Align.LEFT);

        thickLineWidth = 5;
        float lineSize2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, thickLineWidth, dm);
        thickLinePaint.setStrokeWidth(lineSize2);
        thickLinePaintGray.setStrokeWidth(lineSize2);

        thickLineWidth = (int) lineSize2;
        // At density 2 the border is 10 px, so totalLineWidth is 30.
        totalLineWidth = thickLineWidth * 2 + 10;
    }

    public void setPuzzle(Puzzle puzzle, SharedPreferences sp) {
        // Fills the arrays and chaosBlocks first, because savePuzzle and determineLinkedCells both
        // read chaosBlocks.
        setPuzzle(puzzle);
        enteringLines = false;

        // The editor is taken before savePuzzle, which writes through it.
        mEditor = sp.edit();
        savePuzzle();

        determineLinkedCells();

        invalidate();
    }

    // Resets all per-puzzle state but touches neither the editor nor the peer map. The
    // two-argument overload adds both of those.
    public void setPuzzle(Puzzle puzzle) {
        custom = false;

        this.fixedValues = puzzle.getFixedValues();
        this.solutionValues = puzzle.getSolutionValues();
        // cellValues starts as a copy of the givens, so entered digits never change fixedValues.
        this.cellValues = fixedValues.clone();

        numberRows = puzzle.getNrRows();
        numberColumns = puzzle.getNrColumns();
        numberCells = numberRows * numberColumns;

        // Needs numberRows and numberColumns set just above; with either below 1 it does nothing.
        calculateDimensions();
        checkedCell = -1;
        takingNotes = false;
        enteringLines = false;

        // Every note starts as "" so that the contains, replace and concatenation calls elsewhere
        // never meet null.
        noteValues = new String[numberRows * numberColumns];
        blueNoteValues = new String[numberRows * numberColumns];
        redNoteValues = new String[numberRows * numberColumns];
        greenNoteValues = new String[numberRows * numberColumns];
        for (int i = 0; i < numberCells; i++) {
            noteValues[i] = "";
            blueNoteValues[i] = "";
            redNoteValues[i] = "";
            greenNoteValues[i] = "";
        }

        this.chaosBlocks = puzzle.getChaosBlocks();
    }

    // Stores the givens, the solution and the region lists under per-index keys, then sets the
    // activePuzzle flag. Entered values and notes are written by the editing methods. Each region
    // list must hold at least nine entries, because get(i) is called up to index 8.
    private void savePuzzle() {
        mEditor.putInt("numberRows", numberRows);
        mEditor.putInt("numberColumns", numberRows);

        for (int i = 0; i < numberCells; i++) {
            mEditor.putInt("fixedValues" + i, fixedValues[i]);
            mEditor.putInt("solutionValues" + i, solutionValues[i]);
        }

        // The key joins the region and position digits: region 3, entry 7 becomes "chaosBlocks37".
        for (int j = 0; j < 9; j++) {
            for (int i = 0; i < 9; i++) {
                mEditor.putInt("chaosBlocks" + j + i, chaosBlocks[j].get(i));
            }
        }

        mEditor.putBoolean("activePuzzle", true);
        mEditor.apply();
    }

    // Restores a saved game in dependency order: sizes, givens, solution, regions, borders (custom
    // layouts only), values and notes, then peers, then line-entry mode. tutorialActive is cleared
    // so that the puzzle can finish.
    public void loadPuzzle(SharedPreferences sp) {
        tutorialActive = false;
        drawNotes = true;
        mEditor = sp.edit();

        numberRows = sp.getInt("numberRows", 0);
        numberColumns = sp.getInt("numberColumns", 0);
        numberCells = numberRows * numberColumns;
        fixedValues = new int[numberCells];
        solutionValues = new int[numberCells];
        for (int i = 0; i < numberCells; i++) {
            fixedValues[i] = sp.getInt("fixedValues" + i, 0);
            solutionValues[i] = sp.getInt("solutionValues" + i, 0);
        }

        // A custom layout has no saved regions. Its lists stay empty, so peers are only rows and
        // columns.
        custom = sp.getBoolean("custom", false);
        chaosBlocks = new ArrayList[9];
        for (int j = 0; j < 9; j++) {
            chaosBlocks[j] = new ArrayList<>();
            if (!custom) {
                for (int i = 0; i < 9; i++) {
                    chaosBlocks[j].add(sp.getInt("chaosBlocks" + j + i, 0));
                }
            }
        }

        // Custom borders come from the keys that enterLine writes; any missing key reads as no
        // border.
        if (custom) {
            verticalLines = new boolean[72];
            horizontalLines = new boolean[72];

            for (int r = 0; r < 72; r++) {
                verticalLines[r] = sp.getBoolean("verLines" + r, false);
                horizontalLines[r] = sp.getBoolean("horLines" + r, false);
            }
        }

        loadPuzzleFromSharedPreferences(sp);

        // Must follow the region and border loading, because determineLinkedCells reads
        // chaosBlocks and respects custom.
        determineLinkedCells();

        // setIsEnteringLines also clears the selection restored just above.
        if (sp.getBoolean("enteringLines", false)) {
            setIsEnteringLines();
        }

        invalidate();
    }

    // Requires numberCells to be set. Missing keys give empty notes, zero values and no selection.
    private void loadPuzzleFromSharedPreferences(SharedPreferences sp) {
        noteValues = new String[numberCells];
        blueNoteValues = new String[numberCells];
        redNoteValues = new String[numberCells];
        greenNoteValues = new String[numberCells];
        cellValues = new int[numberCells];

        // The note colour is read here, but no code shown in this view writes the "noteColor" key.
        currentColor = sp.getString("noteColor", "GRAY");

        for (int i = 0; i < numberCells; i++) {
            noteValues[i] = sp.getString("noteValues" + i, "");
            blueNoteValues[i] = sp.getString("blueNoteValues" + i, "");
            redNoteValues[i] = sp.getString("redNoteValues" + i, "");
            greenNoteValues[i] = sp.getString("greenNoteValues" + i, "");
            cellValues[i] = sp.getInt("cellValues" + i, 0);
        }

        checkedCell = sp.getInt("checkedCell", -1);

        takingNotes = sp.getBoolean("takingNotes", false);
    }

    // Every display option defaults to on when the key is missing.
    public void loadPreferences(SharedPreferences sp) {
        highlightMistakes = sp.getBoolean("highlightMistakes", true);
        highlightLinkedCells = sp.getBoolean("highlightLinkedCells", true);
        highlightSameValue = sp.getBoolean("highlightSameValue", true);
        removeImpossibleNotes = sp.getBoolean("removeImpossibleNotes", true);
        useNoteColors = sp.getBoolean("useNoteColors", true);
        fillGridWithPossibleNotes = sp.getBoolean("fillGridWithPossibleNotes", true);
    }

    // Recomputes the cell size, offsets and text sizes whenever the view's size changes.
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        calculateDimensions();
    }

    protected void calculateDimensions() {
        // Before a puzzle is set, the sizes are 0 and the geometry is left alone.
        if (numberColumns < 1 || numberRows < 1) {
            return;
        }

        int w = getWidth();
        // The grid is square, so the usable height is capped at the width. For a 1080 x 1500 view,
        // h is 1080.
        int h = Math.min(getWidth(), getHeight());

        // With totalLineWidth 30: (1080 - 30 - 2) / 9 = 116 px per cell.
        int cellWidthH = (w - totalLineWidth - 2) / numberColumns;
        int cellWidthV = (h - totalLineWidth - 2) / numberRows;

        cellWidth = Math.min(cellWidthH, cellWidthV);
        cellHeight = cellWidth;

        // Limit the view height to the smaller of width and height
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        // Shrinks the view's height to fit the square grid. The view must already have layout
        // params, that is, be placed in a parent.
        layoutParams.height = Math.min(w, h);
        this.setLayoutParams(layoutParams);

        // For 9 cells of 116 px with 30 px of lines: (1080 - 1044 - 30) / 2 = 3 px on each side.
        horizontalOffset = (w - numberColumns * cellWidth - totalLineWidth) / 2;
        verticalOffset = (h - cellHeight * numberRows - totalLineWidth) / 2;

        // Cells are 1 px apart, with a thick border at each end. For cellWidth 116 and a 10 px
        // border: 10, 127, 244, ... entry 8 = 946, entry 9 = 946 + 116 + 10 = 1072. The array
        // always has ten entries, so it only fits 9-cell grids.
        startingCellLocations = new int[10];
        startingCellLocations[0] = thickLineWidth;
        for (int r = 1; r < 9; r++) {
            startingCellLocations[r] = startingCellLocations[r - 1] + cellWidth + 1;
        }
        startingCellLocations[9] = startingCellLocations[8] + cellWidth + thickLineWidth;

        // Values are 116 / 1.25 ≈ 93 px and notes 116 / 3.5 ≈ 33 px, so a 3x3 block of notes fits
        // in one cell.
        fixedValuePaint.setTextSize(Math.round(cellWidth / 1.25));
        valuePaint.setTextSize(Math.round(cellWidth / 1.25));
        incorrectValuePaint.setTextSize(Math.round(cellWidth / 1.25));
        noteValuePaint.setTextSize(Math.round(cellWidth / 3.5));
        blueNoteValuePaint.setTextSize(Math.round(cellWidth / 3.5));
        redNoteValuePaint.setTextSize(Math.round(cellWidth / 3.5));
        greenNoteValuePaint.setTextSize(Math.round(cellWidth / 3.5));
        blackNoteValuePaint.setTextSize(Math.round(cellWidth / 3.5));
        invalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a puzzle has set the grid size.
        if (numberColumns == 0 || numberRows == 0) {
            return;
        }

        canvas.drawColor(ContextCompat.getColor(getContext(), R.color.transparent));

        // The digit in the selected cell, whether given or entered; max picks whichever is set.
        // When cellValues starts as a copy of the givens, both hold the same digit.
        int checkedNumber = checkedCell == -1 ? 0 : Math.max(fixedValues[checkedCell], cellValues[checkedCell]);

        for (int row = 0; row < numberRows; row++) {
            for (int column = 0; column < numberColumns; column++) {
                // row * numberRows + column equals row * 9 + column on the square grid.
                int r = row * numberRows + column;

                if (checkedCell == r) {
                    canvas.drawRect(startingCellLocations[column] + horizontalOffset, startingCellLocations[row] + verticalOffset,
                            startingCellLocations[column + 1] + horizontalOffset, startingCellLocations[row + 1] + verticalOffset,
                            selectedPaint);
                }

                // With no selection this is get(-1), which returns null, so linked-cell
                // highlighting is skipped.
                ArrayList<Integer> linkedCellTemp = linkedCellsMap.get(checkedCell);

                // && binds tighter than ||, so the selected cell always gets this layer even when
                // same-value highlighting is off. Peers get the linked colour only when they were
                // not already shaded here, and not in line-entry mode.
                if (highlightSameValue && checkedNumber > 0 && Math.max(fixedValues[r], cellValues[r]) == checkedNumber || checkedCell == r) {
                    canvas.drawRect(startingCellLocations[column] + horizontalOffset, startingCellLocations[row] + verticalOffset,
                            startingCellLocations[column + 1] + horizontalOffset, startingCellLocations[row + 1] + verticalOffset,
                            otherSelectedPaint);
                }

                else if (highlightLinkedCells && !enteringLines && linkedCellTemp != null && linkedCellTemp.contains(r)) {
                    canvas.drawRect(startingCellLocations[column] + horizontalOffset, startingCellLocations[row] + verticalOffset,
                            startingCellLocations[column + 1] + horizontalOffset, startingCellLocations[row + 1] + verticalOffset,
                            linkedPaint);
                }

                // An entered digit is a mistake when any peer holds the same digit as a given or
                // an entered value. It is not compared with the solution here.
                boolean linkedCellsContainsSameValue = false;
                linkedCellTemp = linkedCellsMap.get(r);
                if (linkedCellTemp != null) {
                    for (int i : linkedCellTemp) {
                        // cellValues[r] > 0 keeps empty cells from matching empty peers.
                        if (i != r && Math.max(fixedValues[i], cellValues[i]) == cellValues[r] && cellValues[r] > 0) {
                            linkedCellsContainsSameValue = true;
                            break;
                        }
                    }
                }

                // Drawing priority: given, then conflicting entry in red, then normal entry, and
                // only for empty cells the notes.
                if (fixedValues[r] > 0) {
                    // The glyph is taken to be about half the text size wide: with cellWidth 116
                    // and size 93, x is (116 - 46.5) / 2 = 34.75 px into the cell, and the
                    // baseline is 116 - 23.25 = 92.75 px below the cell top.
                    canvas.drawText(String.valueOf(fixedValues[r]), startingCellLocations[column] +
                                    (cellWidth - fixedValuePaint.getTextSize() / 2) / 2 + horizontalOffset,
                            startingCellLocations[row] + cellHeight - fixedValuePaint.getTextSize() / 2 / 2 + verticalOffset, fixedValuePaint);
                }

                else if (highlightMistakes && linkedCellsContainsSameValue) {
                    canvas.drawText(String.valueOf(cellValues[r]), startingCellLocations[column] +
                                    (cellWidth - incorrectValuePaint.getTextSize() / 2) / 2 + horizontalOffset,
                            startingCellLocations[row] + cellHeight - incorrectValuePaint.getTextSize() / 2 / 2 + verticalOffset,
                            incorrectValuePaint);
                }

                else if (cellValues[r] > 0) {
                    canvas.drawText(String.valueOf(cellValues[r]), startingCellLocations[column] +
                                    (cellWidth - valuePaint.getTextSize() / 2) / 2 + horizontalOffset,
                            startingCellLocations[row] + cellHeight - valuePaint.getTextSize() / 2 / 2 + verticalOffset,
                            valuePaint);
                }

                else if (drawNotes) {
                    // Each note digit has a fixed spot in a 3x3 mini-grid. For digit 5: column (4
                    // % 3) = 1, so x centres at 38 * 1.5 = 57 (116 / 3 is integer 38) minus size /
                    // 4. Row (4 / 3) = 1, so the baseline is 76 - 8.25 plus the nudge 4 - 8 / 3 =
                    // 2, giving 69.75.
                    char[] c = noteValues[r].toCharArray();
                    for (char aC : c) {
                        int x = Character.getNumericValue(aC);

                        // A note equal to the selected cell's digit is drawn in bold black. Note
                        // digits are 1 to 9, so nothing matches while checkedNumber is 0.
                        if (highlightSameValue && x == checkedNumber) {
                            String nr = "" + x;
                            canvas.drawText(nr, (float) (startingCellLocations[column] + cellWidth / 3 * ((x - 1) % 3 + 0.5) -
                                            blackNoteValuePaint.getTextSize() / 4) + horizontalOffset,
                                    startingCellLocations[row] + (cellHeight / 3 * ((x - 1) / 3 + 1) - blackNoteValuePaint.getTextSize() / 4)
                                            + verticalOffset + 4.0F - 2 * (x - 1) / 3, blackNoteValuePaint);
                        }

                        else {
                            String nr = "" + x;
                            canvas.drawText(nr, (float) (startingCellLocations[column] + cellWidth / 3 * ((x - 1) % 3 + 0.5) -
                                            noteValuePaint.getTextSize() / 4) + horizontalOffset,
                                    startingCellLocations[row] + (cellHeight / 3 * ((x - 1) / 3 + 1) -  noteValuePaint.getTextSize() / 4)
                                            + verticalOffset + 4.0F - 2 * (x - 1) / 3, noteValuePaint);
                        }
                    }

                    // Gray notes are always drawn; the three coloured sets only when colours are
                    // enabled. The offset uses the gray paint's size, which equals the coloured
                    // paints' sizes.
                    if (useNoteColors) {
                        c = blueNoteValues[r].toCharArray();
                        for (char b : c) {
                            int x = Character.getNumericValue(b);

                            if (highlightSameValue && x == checkedNumber) {
                                String nr = "" + x;
                                canvas.drawText(nr, (float) (startingCellLocations[column] + cellWidth / 3 * ((x - 1) % 3 + 0.5) -
                                                blackNoteValuePaint.getTextSize() / 4) + horizontalOffset,
                                        startingCellLocations[row] + (cellHeight / 3 * ((x - 1) / 3 + 1) - blackNoteValuePaint.getTextSize() / 4)
                                                + verticalOffset + 4.0F - 2 * (x - 1) / 3, blackNoteValuePaint);
                            }

                            else {
                                String nr = "" + x;
                                canvas.drawText(nr, (float) (startingCellLocations[column] + cellWidth / 3 * ((x - 1) % 3 + 0.5) -
                                                noteValuePaint.getTextSize() / 4) + horizontalOffset,
                                        startingCellLocations[row] + (cellHeight / 3 * ((x - 1) / 3 + 1) -  noteValuePaint.getTextSize() / 4)
                                                + verticalOffset + 4.0F - 2 * (x - 1) / 3, blueNoteValuePaint);
                            }
                        }

                        c = redNoteValues[r].toCharArray();
                        for (char aC : c) {
                            int x = Character.getNumericValue(aC);

                            if (highlightSameValue && x == checkedNumber) {
                                String nr = "" + x;
                                canvas.drawText(nr, (float) (startingCellLocations[column] + cellWidth / 3 * ((x - 1) % 3 + 0.5) -
                                                blackNoteValuePaint.getTextSize() / 4) + horizontalOffset,
                                        startingCellLocations[row] + (cellHeight / 3 * ((x - 1) / 3 + 1) - blackNoteValuePaint.getTextSize() / 4)
                                                + verticalOffset + 4.0F - 2 * (x - 1) / 3, blackNoteValuePaint);
                            }

                            else {
                                String nr = "" + x;
                                canvas.drawText(nr, (float) (startingCellLocations[column] + cellWidth / 3 * ((x - 1) % 3 + 0.5) -
                                                noteValuePaint.getTextSize() / 4) + horizontalOffset,
                                        startingCellLocations[row] + (cellHeight / 3 * ((x - 1) / 3 + 1) -  noteValuePaint.getTextSize() / 4)
                                                + verticalOffset + 4.0F - 2 * (x - 1) / 3, redNoteValuePaint);
                            }
                        }

                        c = greenNoteValues[r].toCharArray();
                        for (char aC : c) {
                            int x = Character.getNumericValue(aC);

                            if (highlightSameValue && x == checkedNumber) {
                                String nr = "" + x;
                                canvas.drawText(nr, (float) (startingCellLocations[column] + cellWidth / 3 * ((x - 1) % 3 + 0.5) -
                                                blackNoteValuePaint.getTextSize() / 4) + horizontalOffset,
                                        startingCellLocations[row] + (cellHeight / 3 * ((x - 1) / 3 + 1) - blackNoteValuePaint.getTextSize() / 4)
                                                + verticalOffset + 4.0F - 2 * (x - 1) / 3, blackNoteValuePaint);
                            }

                            else {
                                String nr = "" + x;
                                canvas.drawText(nr, (float) (startingCellLocations[column] + cellWidth / 3 * ((x - 1) % 3 + 0.5) -
                                                noteValuePaint.getTextSize() / 4) + horizontalOffset,
                                        startingCellLocations[row] + (cellHeight / 3 * ((x - 1) / 3 + 1) -  noteValuePaint.getTextSize() / 4)
                                                + verticalOffset + 4.0F - 2 * (x - 1) / 3, greenNoteValuePaint);
                            }
                        }
                    }
                }
            }
        }

        // One thin line at each of the ten boundaries in each direction. Thick borders are painted
        // over them afterwards.
        for (int x = 0; x <= numberColumns; x++) {
            canvas.drawLine(startingCellLocations[x] + horizontalOffset, verticalOffset,
                    startingCellLocations[x] + horizontalOffset, numberColumns * cellHeight + totalLineWidth + verticalOffset,
                    linePaint);
        }
        for (int y = 0; y <= numberRows; y++) {
            canvas.drawLine(horizontalOffset, startingCellLocations[y] + verticalOffset, numberColumns * cellWidth + totalLineWidth +
                            horizontalOffset, startingCellLocations[y] + verticalOffset, linePaint);
        }

        // Thick borders need the 72-entry flag arrays, so they are drawn only for the 9x9 grid.
        if (numberColumns == 9 && numberRows == 9) {
            // x is the gap between columns x and x + 1, drawn at boundary x + 1 down row y.
            for (int x = 0; x <= 7; x++) {
                for (int y = 0; y <= 8; y++) {
                    if (verticalLines[y * 8 + x]) {
                        // Segments reach half a border up so that they join the border above.
                        // Every row but the last also reaches half a border down, while the last
                        // row stops at the outer frame.
                        if (y == 8) {
                            canvas.drawLine(startingCellLocations[x + 1] + horizontalOffset, startingCellLocations[y] + verticalOffset -
                                    thickLineWidth / 2, startingCellLocations[x + 1] + horizontalOffset, startingCellLocations[y + 1] +
                                    verticalOffset, thickLinePaint);
                        }

                        else {
                            canvas.drawLine(startingCellLocations[x + 1] + horizontalOffset, startingCellLocations[y] + verticalOffset -
                                    thickLineWidth / 2, startingCellLocations[x + 1] + horizontalOffset, startingCellLocations[y + 1] +
                                    verticalOffset + thickLineWidth / 2, thickLinePaint);
                        }
                    }

                    else if (enteringLines) {
                        // In line-entry mode, missing borders are shown in gray so that the user
                        // can see which boundaries can be tapped.
                        canvas.drawLine(startingCellLocations[x + 1] + horizontalOffset, startingCellLocations[y] + verticalOffset,
                                startingCellLocations[x + 1] + horizontalOffset, startingCellLocations[y + 1] +
                                verticalOffset, thickLinePaintGray);
                    }
                }
            }
            // The horizontal border below row y across column x. It reaches half a border left,
            // and right too except in the last column, so that corners close.
            for (int x = 0; x <= 8; x++) {
                for (int y = 0; y <= 7; y++) {
                    if (horizontalLines[y * 9 + x]) {
                        if (x == 8) {
                            canvas.drawLine(startingCellLocations[x] + horizontalOffset - thickLineWidth / 2,
                                    startingCellLocations[y + 1] + verticalOffset,
                                    startingCellLocations[x + 1] + horizontalOffset, startingCellLocations[y + 1] + verticalOffset,
                                    thickLinePaint);
                        }

                        else {
                            canvas.drawLine(startingCellLocations[x] + horizontalOffset - thickLineWidth / 2,
                                    startingCellLocations[y + 1] + verticalOffset,
                                    startingCellLocations[x + 1] + horizontalOffset + thickLineWidth / 2, startingCellLocations[y + 1] +
                                            verticalOffset, thickLinePaint);
                        }
                    }

                    else if (enteringLines) {
                        // Gray placeholders stop half a border short of their ends so that they do
                        // not cover adjacent black borders. The first column starts at its
                        // boundary.
                        if (x == 0) {
                            canvas.drawLine(startingCellLocations[x] + horizontalOffset,
                                    startingCellLocations[y + 1] + verticalOffset,
                                    startingCellLocations[x + 1] + horizontalOffset - thickLineWidth / 2, startingCellLocations[y + 1] +
                                            verticalOffset, thickLinePaintGray);
                        } else {
                            canvas.drawLine(startingCellLocations[x] + horizontalOffset + thickLineWidth / 2,
                                    startingCellLocations[y + 1] + verticalOffset,
                                    startingCellLocations[x + 1] + horizontalOffset - thickLineWidth / 2, startingCellLocations[y + 1] +
                                            verticalOffset, thickLinePaintGray);
                        }
                    }
                }
            }

            // The four outer frame lines are drawn whatever the flags hold.
            canvas.drawLine(horizontalOffset, startingCellLocations[0] + verticalOffset - thickLineWidth / 2,
                    numberColumns * cellWidth + totalLineWidth + horizontalOffset - 1 - thickLineWidth / 2,
                    startingCellLocations[0] + verticalOffset - thickLineWidth / 2, thickLinePaint);
            canvas.drawLine(horizontalOffset, startingCellLocations[9] + verticalOffset - thickLineWidth / 2,
                    numberColumns * cellWidth + totalLineWidth + horizontalOffset - 1, startingCellLocations[9] + verticalOffset -
                            thickLineWidth / 2, thickLinePaint);
            canvas.drawLine(startingCellLocations[0] + horizontalOffset - thickLineWidth / 2, verticalOffset,
                    startingCellLocations[0] + horizontalOffset - thickLineWidth / 2, numberColumns * cellWidth + totalLineWidth +
                            verticalOffset - 1 - thickLineWidth / 2, thickLinePaint);
            canvas.drawLine(startingCellLocations[9] + horizontalOffset - thickLineWidth / 2,
                    verticalOffset, startingCellLocations[9] + horizontalOffset - thickLineWidth / 2,
                    numberColumns * cellWidth + totalLineWidth + verticalOffset - 1, thickLinePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the initial press is handled. Returning true for it keeps the rest of the gesture
        // coming to this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!enteringLines) {
                int row = -1, column = -1;
                // Rows span [start, next start), so a touch on a 1 px line belongs to the cell
                // before it. Touches in the outer border leave row or column at -1.
                float y = event.getY() - verticalOffset;

                for (int r = 0; r < numberRows; r++) {
                    if (startingCellLocations[r] <= y && startingCellLocations[r + 1] > y) {
                        row = r;
                        break;
                    }
                }

                float x = event.getX() - horizontalOffset;
                for (int c = 0; c < numberColumns; c++) {
                    if (startingCellLocations[c] <= x && startingCellLocations[c + 1] > x) {
                        column = c;
                        break;
                    }
                }

                if (column >= 0 && row >= 0) {
                    int temp = row * numberRows + column;

                    // Tapping the selected cell again deselects it.
                    if (checkedCell == temp) {
                        checkedCell = -1;
                    } else {
                        checkedCell = temp;
                    }

                    // The selection is saved at once, so mEditor must already be set.
                    mEditor.putInt("checkedCell", checkedCell).apply();

                    // Tutorial step 0 moves on when the centre cell, 40 (row 4, column 4), is
                    // selected.
                    if (tutorialActive) {
                        if (currentTutorialStep == 0) {
                            if (checkedCell == 40) {
                                main.continueTutorial(null);
                            }
                        }
                    }
                }
                // Redraws even when the touch missed every cell.
                invalidate();
            } else {
                enterLine(event);
            }
        }
        return true;
    }

    // Toggles whichever border the touch is near. A band around each inner boundary is tested,
    // first for horizontal borders and then separately for vertical ones, so a tap near a crossing
    // can toggle one of each. Regions and peers are not changed by this.
    private void enterLine(MotionEvent event) {
        float y = event.getY() - verticalOffset;
        float x = event.getX() - horizontalOffset;

        // The outer border lines cannot be toggled, so the first line is skipped
        for (int r = 1; r < numberRows; r++) {
            // With a 10 px border, boundary 3 at 361 accepts y from 349 up to but not including
            // 371.
            if (startingCellLocations[r] - thickLineWidth - 2 <= y && startingCellLocations[r] + thickLineWidth > y) {
                for (int c = 0; c < numberColumns; c++) {
                    if (startingCellLocations[c] <= x && startingCellLocations[c + 1] > x) {
                        // Boundary r lies below row r - 1. Boundary 3 in column 5 is index 2 * 9 +
                        // 5 = 23.
                        horizontalLines[(r - 1) * 9 + c] = !horizontalLines[(r - 1) * 9 + c];
                        mEditor.putBoolean("horLines" + ((r - 1) * 9 + c), horizontalLines[(r - 1) * 9 + c]).apply();
                        break;
                    }
                }
                break;
            }
        }

        for (int c = 1; c < numberColumns; c++) {
            if (startingCellLocations[c] - thickLineWidth - 2 <= x && startingCellLocations[c] + thickLineWidth >= x) {
                for (int r = 0; r < numberRows; r++) {
                    if (startingCellLocations[r] <= y && startingCellLocations[r + 1] > y) {
                        // Gap c - 1 in row r: boundary 4 in row 2 is index 2 * 8 + 3 = 19.
                        verticalLines[r * 8 + c - 1] = !verticalLines[r * 8 + c - 1];
                        mEditor.putBoolean("verLines" + (r * 8 + c - 1), verticalLines[r * 8 + c - 1]).apply();
                        break;
                    }
                }
                break;
            }
        }

        invalidate();
    }

    // Applies digit x to the selected cell: it sets or clears the value in value mode, or toggles
    // a note in note mode. It returns true only when this value completes the puzzle or passes
    // tutorial step 1.
    public boolean pressAndIsFinished(int x) {
        if (checkedCell >= 0) {
            // On the 9x9 grid this equals checkedCell: 40 / 9 * 9 + 40 % 9 = 36 + 4 = 40.
            int r = checkedCell / numberColumns * numberColumns + (checkedCell % numberRows);

            if (fixedValues[r] == 0) {
                if (!takingNotes) {
                    // Pressing the digit the cell already holds clears the cell.
                    if (cellValues[r] == x) {
                        x = 0;
                    }
                    cellValues[r] = x;

                    // When the cell was cleared, x is 0 and no note holds "0", so only the four
                    // note keys for each peer are rewritten.
                    if (removeImpossibleNotes) {
                        removeNoteValues(r, x);
                    }

                    // This apply also saves the note strings that removeNoteValues only put into
                    // the editor.
                    mEditor.putInt("cellValues" + r, x).apply();

                    invalidate();

                    // In the tutorial, 5 in the centre cell ends the step. checkIfFinished would
                    // return false while the tutorial is active.
                    if (tutorialActive) {
                        if (currentTutorialStep == 1) {
                            if (r == 40 && x == 5) {
                                return true;
                            }
                        }
                    }

                    return checkIfFinished();
                } else if (cellValues[r] == 0) {
                    // Notes go only into empty cells. Givens ignore every press.
                    addNoteValue(r, x);
                }
            }
        }
        return false;
    }

    private void removeNoteValues(int r, int x) {
        // Removes digit x from the notes of every peer of r, and from r itself, since its region
        // list includes it. It only puts into the editor, so the caller must apply.
        ArrayList<Integer> linkedCellTemp = linkedCellsMap.get(r);

        if (linkedCellTemp != null) {
            for (int i: linkedCellTemp) {
                // The else-if stops at the first set that holds x. addNoteValue and fillAllNotes
                // keep each digit in a single colour for a cell.
                if (noteValues[i].contains(Integer.toString(x))) {
                    noteValues[i] = noteValues[i].replace(Integer.toString(x), "");
                } else if (blueNoteValues[i].contains(Integer.toString(x))) {
                    blueNoteValues[i] = blueNoteValues[i].replace(Integer.toString(x), "");
                } else if (redNoteValues[i].contains(Integer.toString(x))) {
                    redNoteValues[i] = redNoteValues[i].replace(Integer.toString(x), "");
                } else if (greenNoteValues[i].contains(Integer.toString(x))) {
                    greenNoteValues[i] = greenNoteValues[i].replace(Integer.toString(x), "");
                }
                mEditor.putString("noteValues" + i, noteValues[i]);
                mEditor.putString("blueNoteValues" + i, blueNoteValues[i]);
                mEditor.putString("redNoteValues" + i, redNoteValues[i]);
                mEditor.putString("greenNoteValues" + i, greenNoteValues[i]);
            }
        }
    }

    // Toggles digit x in the current colour for cell r. A digit already in that colour is removed.
    // A digit in another colour moves over. For example, blue "37" and gray "5", with BLUE and x =
    // 5, become blue "375" and gray "".
    private void addNoteValue(int r, int x) {
        String[] temp;
        String str;
        // add is decided before the removals below, from whether the target set already held x.
        boolean add = false;

        switch (currentColor) {
            case "BLUE":
                temp = blueNoteValues;
                str = "blueNoteValues";
                add = !temp[r].contains(Integer.toString(x));
                break;
            case "RED":
                temp = redNoteValues;
                str = "redNoteValues";
                add = !temp[r].contains(Integer.toString(x));
                break;
            case "GREEN":
                temp = greenNoteValues;
                str = "greenNoteValues";
                add = !temp[r].contains(Integer.toString(x));
                break;
            case "GRAY":
                temp = noteValues;
                str = "noteValues";
                add = !temp[r].contains(Integer.toString(x));
                break;
            // An unknown colour leaves add false, so the press only removes x from every set.
            default:
                temp = noteValues;
                str = "noteValues";
                break;
        }

        // A note value is only kept in one color at a time
        if (noteValues[r].contains(Integer.toString(x))) {
            // Stripping x from all four sets first means x ends up in at most one colour.
            noteValues[r] = noteValues[r].replace(Integer.toString(x), "");
        }
        if (blueNoteValues[r].contains(Integer.toString(x))) {
            blueNoteValues[r] = blueNoteValues[r].replace(Integer.toString(x), "");
        }
        if (redNoteValues[r].contains(Integer.toString(x))) {
            redNoteValues[r] = redNoteValues[r].replace(Integer.toString(x), "");
        }
        if (greenNoteValues[r].contains(Integer.toString(x))) {
            greenNoteValues[r] = greenNoteValues[r].replace(Integer.toString(x), "");
        }

        mEditor.putString("noteValues" + r, noteValues[r]);
        mEditor.putString("blueNoteValues" + r, blueNoteValues[r]);
        mEditor.putString("redNoteValues" + r, redNoteValues[r]);
        mEditor.putString("greenNoteValues" + r, greenNoteValues[r]);
        if (add) {
            temp[r] = temp[r] + x;
        }
        // Writes the target key again with the appended digit. The later put for the same key
        // replaces the earlier one before apply.
        mEditor.putString(str + r, temp[r]);
        mEditor.apply();

        invalidate();
    }

    // The puzzle is finished when every non-given cell equals its solution value. It returns false
    // at the first empty or wrong cell, and always while the tutorial is active.
    private boolean checkIfFinished() {
        if (tutorialActive) {
            return false;
        }

        for (int i = 0; i < numberCells; i++) {
            if (fixedValues[i] == 0) {
                if (cellValues[i] == 0 || cellValues[i] != solutionValues[i]) {
                    return false;
                }

            }
        }
        return true;
    }

    public void changeTakingNotes() {
        takingNotes = !takingNotes;

        // Note mode is saved so that loadPuzzleFromSharedPreferences restores it.
        mEditor.putBoolean("takingNotes", takingNotes).apply();
    }

    public boolean isTakingNotes() {
        return takingNotes;
    }

    public void clearSudoku() {
        // Resets entered values to the givens and empties every note. Given cells hold their own
        // digit again, as after setPuzzle.
        this.cellValues = fixedValues.clone();
        for (int i = 0; i < numberCells; i++) {
            noteValues[i] = "";
            blueNoteValues[i] = "";
            redNoteValues[i] = "";
            greenNoteValues[i] = "";

            mEditor.putInt("cellValues" + i, cellValues[i]);
            mEditor.putString("noteValues" + i, noteValues[i]);
            mEditor.putString("blueNoteValues" + i, blueNoteValues[i]);
            mEditor.putString("redNoteValues" + i, redNoteValues[i]);
            mEditor.putString("greenNoteValues" + i, greenNoteValues[i]);
        }
        mEditor.apply();

        invalidate();
    }

    // Choosing a colour also switches to note mode. Neither change is saved to preferences here.
    public void setNotePaintColor(String color) {
        takingNotes = true;
        currentColor = color;
    }

    // Refills every empty cell with all nine digits in the current colour, erasing notes of every
    // colour. When fillGridWithPossibleNotes is on it then strips digits already used by peers,
    // and it saves all four sets.
    public void fillNotes() {
        String[] temp;

        switch (currentColor) {
            case "BLUE":
                temp = blueNoteValues;
                break;
            case "RED":
                temp = redNoteValues;
                break;
            case "GREEN":
                temp = greenNoteValues;
                break;
            default:
                temp = noteValues;
                break;
        }

        fillAllNotes(temp);

        // Gated by fillGridWithPossibleNotes, not by removeImpossibleNotes, which controls pruning
        // after a value is entered.
        if (fillGridWithPossibleNotes) {
            removeImpossibleNotes(temp);
        }

        for (int i  = 0; i < numberCells; i++) {
            mEditor.putString("noteValues" + i, noteValues[i]);
            mEditor.putString("blueNoteValues" + i, blueNoteValues[i]);
            mEditor.putString("redNoteValues" + i, redNoteValues[i]);
            mEditor.putString("greenNoteValues" + i, greenNoteValues[i]);
        }
        mEditor.apply();

        invalidate();
    }

    private void fillAllNotes(String[] temp) {
        // Cells that hold a value end with no notes at all.
        for (int r = 0; r < numberCells; r++) {
            noteValues[r] = "";
            blueNoteValues[r] = "";
            redNoteValues[r] = "";
            greenNoteValues[r] = "";

            if (cellValues[r] == 0) {
                temp[r] = "123456789";
            }
        }
    }

    private void removeImpossibleNotes(String[] temp) {
        // For each empty cell, removes every digit a peer holds as a given or an entered value.
        // Peers with givens 1, 2 and 3 turn "123456789" into "456789".
        for (int r = 0; r < numberCells; r++) {
            if (cellValues[r] == 0) {
                ArrayList<Integer> linkedCellTemp = linkedCellsMap.get(r);

                if (linkedCellTemp != null) {
                    for (int i: linkedCellTemp) {
                        if (fixedValues[i] > 0) {
                            temp[r] = temp[r].replace(Integer.toString(fixedValues[i]), "");
                        } else if (cellValues[i] > 0) {
                            temp[r] = temp[r].replace(Integer.toString(cellValues[i]), "");
                        }
                    }
                }
            }
        }
    }

    // Sets up the tutorial board. The grid size and display options are fixed, values and notes
    // come from preferences, eight givens surround cell 40, and regions come from the supplied
    // puzzle. Progress is reported back through main.
    public void startTutorial(SharedPreferences sp, int step, MainActivity main, Puzzle normalPuzzle) {
        mEditor = sp.edit();

        // Set first, so that checkIfFinished stays false and the step hooks in onTouchEvent and
        // pressAndIsFinished are active.
        tutorialActive = true;

        numberRows = 9;
        numberColumns = 9;
        numberCells = 81;

        // Runs after the grid size is fixed at 9x9, so that the cell size, offsets and text sizes
        // are computed.
        calculateDimensions();

        checkedCell = -1;
        takingNotes = false;

        useNoteColors = true;
        highlightMistakes = true;
        fillGridWithPossibleNotes = true;
        currentColor = "GRAY";

        cellValues = new int[81];
        currentTutorialStep = step;
        // Restores tutorial values, notes, selection and note mode that earlier steps saved. It
        // overwrites the currentColor and checkedCell set above when those keys exist.
        loadPuzzleFromSharedPreferences(sp);

        fixedValues = new int[81];
        solutionValues = new int[81];
        for (int i = 0; i < numberCells; i++) {
            fixedValues[i] = 0;
            solutionValues[i] = 0;
        }

        // Givens 1 to 9 except 5 sit around the centre: cells 30 to 32, 39, 41 and 48 to 50 (rows
        // 3 to 5, columns 3 to 5).
        fixedValues[30] = 1;
        fixedValues[31] = 2;
        fixedValues[32] = 3;
        fixedValues[39] = 4;
        fixedValues[41] = 6;
        fixedValues[48] = 7;
        fixedValues[49] = 8;
        fixedValues[50] = 9;

        // The only solution value set; the tutorial checks only cell 40.
        solutionValues[40] = 5;

        // Region layout is taken from the supplied puzzle so that peers and borders look like a
        // real game.
        this.chaosBlocks = normalPuzzle.getChaosBlocks();

        determineLinkedCells();

        this.main = main;

        // Notes stay hidden in steps 0 and 1 and are shown from step 2 on.
        if (step < 2) {
            drawNotes = false;
        } else {
            drawNotes = true;
        }
    }

    public void previousTutorial() {
        currentTutorialStep--;
        // Going back to step 1 hides notes again, matching startTutorial's rule.
        if (currentTutorialStep == 1) {
            drawNotes = false;
        }
        invalidate();
    }

    public void nextTutorial() {
        currentTutorialStep++;
        // Reaching step 2 turns notes on.
        if (currentTutorialStep == 2) {
            drawNotes = true;
        }
        invalidate();
    }

    // Only gray notes count; coloured notes alone return false.
    public boolean noteIsEntered() {
        for (int r = 0; r < numberCells; r++) {
            if (!noteValues[r].equals("")) {
                return true;
            }
        }

        return false;
    }

    // Starts entering a custom puzzle. It clears givens, regions, borders and peers, saves the
    // cleared borders and givens, empties the values and notes, and switches to line-entry mode.
    public void enterSudoku() {
        fixedValues = new int[numberCells];

        // Region lists are emptied in place, so peers rebuilt below cover only rows and columns.
        for (int i = 0; i < 9; i++) {
            chaosBlocks[i].clear();
        }

        verticalLines = new boolean[72];
        horizontalLines = new boolean[72];
        linkedCellsMap.clear();
        // custom is not set here, so this call fills both border arrays with true, and the loop
        // below resets them to false.
        determineLinkedCells();

        // Stored line keys are cleared, as the entered layout is custom and reads them back.
        for (int i = 0; i < 72; i++) {
            // Stored border keys are reset so that loading a custom layout reads back an empty
            // grid.
            mEditor.putBoolean("verLines" + i, false).apply();
            mEditor.putBoolean("horLines" + i, false).apply();
        }

        for (int i = 0; i < 72; i++) {
            verticalLines[i] = false;
            horizontalLines[i] = false;
        }

        for (int i = 0; i < numberCells; i++) {
            mEditor.putInt("fixedValues" + i, 0);
        }
        mEditor.apply();

        // clearSudoku copies the now-empty givens into cellValues and saves the empty notes.
        clearSudoku();
        setIsEnteringLines();
    }

    // Selection is cleared because touches now toggle borders instead of selecting cells.
    public void setIsEnteringLines() {
        enteringLines = true;
        checkedCell = -1;
    }

    // In custom entry, the first call ends border drawing. The next call turns the digits typed so
    // far into givens and saves them.
    public void save() {
        if (enteringLines) {
            enteringLines = false;
        } else {
            // The entered digits become givens, and cellValues is emptied so that the grid shows
            // them only as givens.
            fixedValues = cellValues.clone();

            for (int i = 0; i < numberCells; i++) {
                mEditor.putInt("fixedValues" + i, fixedValues[i]);
            }
            mEditor.apply();

            cellValues = new int[numberCells];
        }
        invalidate();
    }
}
