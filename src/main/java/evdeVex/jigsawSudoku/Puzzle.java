/*
 * Holds a 9x9 jigsaw Sudoku: its givens, its full solution and nine irregular regions, each region
 * stored as a list of row-major cell indices (row*9+column). A puzzle comes either from the
 * built-in example or from a serialized string. Shuffle can then turn it into an equivalent puzzle
 * through random symmetries and a relabelling of the digits. Getters hand out the live arrays, so
 * callers see the in-place value changes Shuffle makes, while the region array is swapped for a
 * new one by each symmetry step.
 */
package evdeVex.jigsawSudoku;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/*
 * Puzzle class
 * This class contains the information of the problem. (fixed values, solution and chaos blocks)
 * This class is used to generate a problem and to store a saved puzzle.
 */
class Puzzle {
    /**
     * Row-major givens where 0 marks an empty cell; Shuffle keeps zeros as zeros.
     */
    private final int[] fixedValues;
    private final int[] solutionValues;
    private final int nrColumns;
    private final int nrRows;
    private final int nrCells;
    /**
     * Not final because each symmetry step in Shuffle replaces it with a freshly built array.
     */
    private ArrayList<Integer>[] chaosBlocks;

    // Placeholder puzzle.
    @SuppressWarnings("unchecked")
    public Puzzle(){
        fixedValues =   new int[]{
                0, 3, 1, 4, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 6, 0, 7, 0, 8,
                0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 4, 0, 3, 0, 0, 0, 5, 0,
                7, 0, 0, 5, 0, 0, 0, 0, 0,
                8, 0, 0, 0, 0, 0, 0, 0, 0,
                2, 0, 0, 0, 7, 0, 6, 0, 0,
                0, 5, 0, 0, 0, 0, 0, 4, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0
        };
        solutionValues= new int[]{
                6, 3, 1, 4, 8, 7, 5, 9, 2,
                4, 9, 2, 1, 6, 5, 7, 3, 8,
                5, 7, 8, 2, 3, 9, 4, 6, 1,
                9, 4, 6, 3, 2, 8, 1, 5, 7,
                7, 2, 3, 5, 4, 1, 9, 8, 6,
                8, 1, 5, 7, 9, 6, 3, 2, 4,
                2, 8, 4, 9, 7, 3, 6, 1, 5,
                3, 5, 7, 6, 1, 2, 8, 4, 9,
                1, 6, 9, 8, 5, 4, 2, 7, 3
        };
        nrColumns=9;
        nrRows=9;
        nrCells=nrColumns*nrRows;
        chaosBlocks=new ArrayList[9];
        for (int i=0;i<nrCells;i++) {
            String s = "12,20,21,28,29,36,37,45,46,54,55,56,57,64,65,66,67,68,0,1,2,9,10,11,18,19,27,3,4,5,6,13,22,30,31,40,24,33,41,42,43,52,60,61,70,"+
                    "38,39,47,48,49,50,51,58,59,7,8,14,15,16,17,23,25,32,63,69,72,73,74,75,76,77,78,26,34,35,44,53,62,71,79,80,";
            // The trailing comma yields no empty last token, and each run of nine consecutive
            // entries becomes one region.
            String[] temparray = s.split(",");
            for (int j = 0; j < 9; j++) {
                ArrayList<Integer> al = new ArrayList<>();
                for (int k = 0; k < 9; k++) {
                    al.add(Integer.parseInt(temparray[j*9+k]));
                }
                chaosBlocks[j] = al;
            }
        }
    }

    // Constructor for creating a puzzle object from a string.
    // The first 233 characters hold the chaos block cell indices (comma separated),
    // followed by the fixed values and then the solution values.
    @SuppressWarnings("unchecked")
    public Puzzle(String s){
        nrColumns=9;
        nrRows=9;
        nrCells=nrColumns*nrRows;
        fixedValues = new int[nrCells];
        solutionValues = new int[nrCells];
        chaosBlocks=new ArrayList[9];
        for (int i=0;i<nrCells;i++) {
            // 233 is the length of all 81 indices written with a comma after each: ten one-digit
            // indices take two characters each and seventy-one two-digit ones take three, so 20 +
            // 213 = 233.
            String ss = s.substring(0,233);
            String[] temparray = ss.split(",");
            for (int j = 0; j < 9; j++) {
                ArrayList<Integer> al = new ArrayList<>();
                for (int k = 0; k < 9; k++) {
                    al.add(Integer.parseInt(temparray[j*9+k]));
                }
                chaosBlocks[j] = al;
            }
            // Each value is a single digit character; fixed values start at offset 233 and
            // solution values at 233 + 81 = 314.
            fixedValues[i] = Character.getNumericValue(s.charAt(i+233));
            solutionValues[i] = Character.getNumericValue(s.charAt(nrCells+233+i));
        }

    }

    // Shuffle the numbers and randomly flip horizontally, vertically,
    // and rotate 90 degrees the full puzzle,
    // including fixedValues, solution and chaos blocks.
    @SuppressWarnings("unchecked")
    public void Shuffle(){
        // Each of the three transforms is applied independently with probability one half, giving
        // up to eight orientations.
        long flip = new Random().nextInt(2);
        long mirror = new Random().nextInt(2);
        long rotate = new Random().nextInt(2);
        // create list with shuffled numbers.
        Integer list[] = {1, 2, 3, 4, 5, 6, 7, 8, 9};
        List<Integer> arrlist = Arrays.asList(list);
        // Arrays.asList is backed by list, so shuffling it permutes list itself; list[d-1] then
        // becomes the new digit for old digit d.
        Collections.shuffle(arrlist);
        arrlist.toArray(list);

        if (flip == 1){
            // flip horizontally.
            int oldFixed[] = fixedValues.clone();
            int oldSolution[] = solutionValues.clone();
            for (int i=0;i<nrCells;i++){
                // Reads the cell in the same row at column 8 - column, so new cell 0 takes old
                // cell 8.
                fixedValues[i] = oldFixed[(i/nrColumns)*nrColumns+nrColumns-1-i%nrColumns];
                solutionValues[i] = oldSolution[(i/nrColumns)*nrColumns+nrColumns-1-i%nrColumns];
            }

            ArrayList<Integer>[] newchaosBlocks = new ArrayList[9];
            for (int i=0;i<9;i++) {
                ArrayList<Integer> blockOld = chaosBlocks[i];
                ArrayList<Integer> blockNew = new ArrayList<>();
                // Region indices get the same mapping as the values so the regions stay aligned
                // with their cells.
                for (int j : blockOld) {
                    blockNew.add((j / nrColumns) * nrColumns + nrColumns - 1 - j % nrColumns);
                }
                newchaosBlocks[i] = blockNew;
            }
            chaosBlocks = newchaosBlocks;
        }

        if (mirror == 1){
            // mirror vertically.
            int oldFixed[] = fixedValues.clone();
            int oldSolution[] = solutionValues.clone();
            for (int i=0;i<nrCells;i++){
                // Reads the cell at row 8 - row in the same column, so new cell 0 takes old cell
                // 72.
                fixedValues[i] = oldFixed[(nrRows-1)*nrColumns-(i/nrColumns)*nrColumns+i%nrColumns];
                solutionValues[i] = oldSolution[(nrRows-1)*nrColumns-(i/nrColumns)*nrColumns+i%nrColumns];
            }

            ArrayList<Integer>[] newchaosBlocks = new ArrayList[9];
            for (int i=0;i<9;i++) {
                ArrayList<Integer> blockOld = chaosBlocks[i];
                ArrayList<Integer> blockNew = new ArrayList<>();
                for (int j : blockOld) {
                    blockNew.add((nrRows - 1) * nrColumns - (j / nrColumns) * nrColumns + j % nrColumns);
                }
                newchaosBlocks[i] = blockNew;

            }
            chaosBlocks = newchaosBlocks;
        }

        if (rotate == 1){
            // rotate 90 degrees.
            int oldFixed[] = fixedValues.clone();
            int oldSolution[] = solutionValues.clone();
            for (int i=0;i<nrCells;i++){
                // New cell (r, c) takes old cell (c, 8 - r): new cell 0 takes old cell 8 and new
                // cell 1 takes old cell 17, so the old right column becomes the new top row.
                fixedValues[i] = oldFixed[(i%nrColumns)*nrColumns - (i/nrColumns) + nrColumns - 1];
                solutionValues[i] = oldSolution[(i%nrColumns)*nrColumns - (i/nrColumns) + nrColumns - 1];
            }

            ArrayList<Integer>[] newchaosBlocks = new ArrayList[9];
            for (int i=0;i<9;i++) {
                ArrayList<Integer> blockOld = chaosBlocks[i];
                ArrayList<Integer> blockNew = new ArrayList<>();
                for (int j : blockOld) {
                    // Works in the opposite direction to the value mapping: old cell (r, c) moves
                    // to (8 - c, r), so old cell 8 lands at 0, matching the value move above.
                    blockNew.add((nrColumns - 1 - j%nrColumns)*nrColumns + j/nrColumns );
                }
                newchaosBlocks[i] = blockNew;
            }
            chaosBlocks = newchaosBlocks;
        }

        // shuffle values.
        int oldFixed[] = fixedValues.clone();
        int oldSolution[] = solutionValues.clone();
        for (int i=0; i<nrCells; i++){
            // Empty cells are skipped because 0 has no entry in the permutation; solution cells
            // are expected to hold 1 to 9.
            if (fixedValues[i] >0){
            fixedValues[i] = list[oldFixed[i]-1];
            }
            solutionValues[i] = list[oldSolution[i]-1];
        }
    }

    // return fixed values int[] array.
    public int[] getFixedValues(){
        return fixedValues;
    }

    // return solution values int[] array.
    public int[] getSolutionValues(){
        return solutionValues;
    }

    // return number of columns.
    public int getNrColumns(){
        return nrColumns;
    }

    // return number of rows.
    public int getNrRows(){
        return nrRows;
    }

    // return current chaos blocks ArrayList int[] array.
    public ArrayList<Integer>[] getChaosBlocks(){
        // An array obtained before a Shuffle keeps the old region layout if a symmetry was
        // applied, since each step assigns a new array here.
        return chaosBlocks;
    }

}
