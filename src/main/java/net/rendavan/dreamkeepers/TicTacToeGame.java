/*
 * Runs tic-tac-toe between a person, who places mark 1, and a random computer player, which places
 * mark 2, on a shared TicTacToeBoard. takeTurn plays the person's move through playMove and, if it
 * landed without winning, answers with placeRandomPiece before checking for a draw.
 */
package net.rendavan.dreamkeepers;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class TicTacToeGame {

    public TicTacToeBoard board; // TicTacToeBoard object which contains all board cells

    TicTacToeGame() {
        board = new TicTacToeBoard();
    }

    /**
     * Tries up to 30 random cells, then scans row by row for the first empty one; on a full board
     * nothing is placed. Returns true when findWinner reports a winner afterwards.
     */
    private boolean placeRandomPiece() // Tries to place a random piece. If not, it tries to place a piece manually
    {
        boolean placed = false;
        int attempts = 0;
        while(placed == false && attempts < 30) {
            attempts++;
            // Math.random() is below 1, so the cast yields 0, 1 or 2.
            int p1 = (int)(Math.random() * (3-0) + 0);
            int p2 = (int)(Math.random() * (3-0) + 0);
            placed = board.placeMark(p1,p2,2);
            Log.d("GrunnT","Attempted rand: " + attempts);
        }
        if(placed == false) {
            for(int i = 0; placed == false && i < 3; i++) {
                for(int j = 0; placed == false && j < 3; j++) {
                    Log.d("GrunnT","Trying space: " + i + "," + j);
                    placed = board.placeMark(i,j,2);
                }
            }
        }

        if(board.findWinner() != 0)
            return true; // ENDGAME
        else
            return false;
    }

    /**
     * Index 0 says whether the person's mark was placed, index 1 whether the board then has a
     * winner; an occupied cell shows a toast and returns both false.
     */
    private boolean[] playMove(Context context, int posx, int posy) {
        boolean piecePlaced[] = new boolean[2];

        if(board.placeMark(posx,posy,1)) { // Player1 is "Person"

            piecePlaced[0] = true;
        }
        else {
            piecePlaced[0] = false;
            piecePlaced[1] = false;
            Toast toast = Toast.makeText(context, "You can't place a piece there", Toast.LENGTH_SHORT);
            toast.show();
            return piecePlaced;
        }

        if(board.findWinner() != 0) {
            piecePlaced[1] = true;
        } else {
            piecePlaced[1] = false;
        }
        return piecePlaced;
    }

    /**
     * @return 0 = no result yet, 1 = X won, 2 = O won, 3 = Draw
     */
    public int takeTurn(Context context, int posx, int posy)
    {
        // A draw is only detected after the computer's turn: when the person fills the ninth cell
        // without winning, placeRandomPiece finds no space, findWinner is 0, and isFull makes the
        // result 3.
        boolean turnResults[] = playMove(context,posx,posy);
        if(turnResults[1])
            return 1; // X wins!
        else if(!turnResults[0])
            return 0; // No move made
        else {
            if (placeRandomPiece()) {
                return 2; // O wins!
            } else if (board.isFull()) {
                return 3; // draw
            }
        }
        return 0;
    }

}
