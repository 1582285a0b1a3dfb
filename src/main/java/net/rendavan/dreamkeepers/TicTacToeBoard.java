/*
 * Holds a 3 by 3 tic-tac-toe grid of int marks, accepts a mark only on an empty cell, and reports
 * the winning mark or a full grid; the game class calls placeMark and then findWinner or isFull
 * after each move.
 */
package net.rendavan.dreamkeepers;

public class TicTacToeBoard {

    private int[][] myCells;
    private boolean won;
    private int winner;
    // myCells: Stores the integer representation of cell state (0 = empty, 1 = X, 2 = O)
    // won: flag set when game is won
    // winner: populated when game is won to indicate which player won (0 = open,
    //         1 = X won, 2 = O won)

    TicTacToeBoard() {
        // Java already zero-fills a new int array, so the loop only makes the empty state (0)
        // explicit; winner keeps its default of 0.
        myCells = new int[3][3];
        for(int x=0;x<3;x++) {
            for(int y=0;y<3;y++) {
                myCells[x][y] = 0;
            }
        }
        won = false;
    }

    public int getCell(int x,int y) {
        return myCells[x][y];
    }

    /**
     * Tests the three lines with a fixed first index, then the three with a fixed second index,
     * then both diagonals, and takes the first complete nonzero line. won is never reset, so once
     * a line has been found the stored winner keeps being returned.
     */
    public int findWinner(){
        // HORIZONTAL M
        if(myCells[0][0] != 0 && myCells[0][0] == myCells[0][1] && myCells[0][1] == myCells[0][2]){
            won = true;
            winner = myCells[0][0];
        }
        else if(myCells[1][0] != 0 && myCells[1][0] == myCells[1][1] && myCells[1][1] == myCells[1][2]){
            won = true;
            winner = myCells[1][0];
        }
        else if(myCells[2][0] != 0 && myCells[2][0] == myCells[2][1] && myCells[2][1] == myCells[2][2]){
            won = true;
            winner = myCells[2][0];
        }
        // VERTICAL M
        else if(myCells[0][0] != 0 && myCells[0][0] == myCells[1][0] && myCells[1][0] == myCells[2][0]){
            won = true;
            winner = myCells[0][0];
        }
        else if(myCells[0][1] != 0 && myCells[0][1] == myCells[1][1] && myCells[1][1] == myCells[2][1]){
            won = true;
            winner = myCells[0][1];
        }
        else if(myCells[0][2] != 0 && myCells[0][2] == myCells[1][2] && myCells[1][2] == myCells[2][2]){
            won = true;
            winner = myCells[0][2];
        }
        // DIAGONAL M
        else if(myCells[0][0] != 0 && myCells[0][0] == myCells[1][1] && myCells[1][1] == myCells[2][2]){
            won = true;
            winner = myCells[0][0];
        }
        else if(myCells[0][2] != 0 && myCells[0][2] == myCells[1][1] && myCells[1][1] == myCells[2][0]){
            won = true;
            winner = myCells[0][2];
        }

        if(won)
            return winner;

        else
            return 0;
    }

    public boolean isFull() {
        int count = 0;

        for(int i = 0; i < 3; i++)
            for(int j = 0; j < 3; j++)
                if(myCells[i][j] != 0)
                    count++;

        // Counts every nonzero cell, so any mark value other than 0 counts as filled.
        return(count >= 9);

    }

    /**
     * Indices are not range-checked: values outside 0 to 2 throw ArrayIndexOutOfBoundsException,
     * and mark is stored as given.
     */
    public boolean placeMark(int x,int y, int mark) {
        if(myCells[x][y] == 0) {
            myCells[x][y] = mark;
            return true;
        }
        else
            return false;
    }

}
