/*
 * Runs one tic-tac-toe round on a three-by-three grid of image buttons backed by a TicTacToeGame.
 * onCreate applies the resolved theme, inflates the board, makes this activity the click listener
 * of all nine cells and creates the game. Each click maps the button id to a row and column and
 * passes them to takeTurn. When that call reports an outcome, it opens the results screen with a
 * matching action string, and in every case it then repaints the board from the game's cell
 * values. The game object is the only state kept here; the buttons are looked up again on every
 * repaint.
 */
package net.rendavan.dreamkeepers;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

public class GrunnTacToeActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Assigned in onCreate; onClick and updateBoard both dereference it, so neither may run before
     * onCreate has set it.
     */
    TicTacToeGame game;

    /**
     * Copies each cell value from the game's board onto its button: 1 shows the x drawable and 2
     * the gunner drawable. A cell reading 0, or any other value, leaves the button's current image
     * untouched, so this method only ever sets images and never clears one.
     */
    private void updateBoard() {
        // Buttons are fetched by id on every call rather than cached. The ids follow row_column
        // naming, as the getCell calls below confirm: zero_two is row 0, column 2.
        ImageButton zero_zero_button = findViewById(R.id.zero_zero);
        ImageButton zero_one_button = findViewById(R.id.zero_one);
        ImageButton zero_two_button = findViewById(R.id.zero_two);
        ImageButton one_zero_button = findViewById(R.id.one_zero);
        ImageButton one_one_button = findViewById(R.id.one_one);
        ImageButton one_two_button = findViewById(R.id.one_two);
        ImageButton two_zero_button = findViewById(R.id.two_zero);
        ImageButton two_one_button = findViewById(R.id.two_one);
        ImageButton two_two_button = findViewById(R.id.two_two);

        // The nine switch blocks are identical apart from the cell coordinates and the button they
        // update.
        switch(this.game.board.getCell(0,0)) {
            case 0:
                break;
            case 1:
                zero_zero_button.setImageResource(R.drawable.x);
                break;
            case 2:
                zero_zero_button.setImageResource(R.drawable.gunner);
                break;
        }
        switch(this.game.board.getCell(0,1)) {
            case 0:
                break;
            case 1:
                zero_one_button.setImageResource(R.drawable.x);
                break;
            case 2:
                zero_one_button.setImageResource(R.drawable.gunner);
                break;
        }
        switch(this.game.board.getCell(0,2)) {
            case 0:
                break;
            case 1:
                zero_two_button.setImageResource(R.drawable.x);
                break;
            case 2:
                zero_two_button.setImageResource(R.drawable.gunner);
                break;
        }
        switch(this.game.board.getCell(1,0)) {
            case 0:
                break;
            case 1:
                one_zero_button.setImageResource(R.drawable.x);
                break;
            case 2:
                one_zero_button.setImageResource(R.drawable.gunner);
                break;
        }
        switch(this.game.board.getCell(1,1)) {
            case 0:
                break;
            case 1:
                one_one_button.setImageResource(R.drawable.x);
                break;
            case 2:
                one_one_button.setImageResource(R.drawable.gunner);
                break;
        }
        switch(this.game.board.getCell(1,2)) {
            case 0:
                break;
            case 1:
                one_two_button.setImageResource(R.drawable.x);
                break;
            case 2:
                one_two_button.setImageResource(R.drawable.gunner);
                break;
        }
        switch(this.game.board.getCell(2,0)) {
            case 0:
                break;
            case 1:
                two_zero_button.setImageResource(R.drawable.x);
                break;
            case 2:
                two_zero_button.setImageResource(R.drawable.gunner);
                break;
        }
        switch(this.game.board.getCell(2,1)) {
            case 0:
                break;
            case 1:
                two_one_button.setImageResource(R.drawable.x);
                break;
            case 2:
                two_one_button.setImageResource(R.drawable.gunner);
                break;
        }
        switch(this.game.board.getCell(2,2)) {
            case 0:
                break;
            case 1:
                two_two_button.setImageResource(R.drawable.x);
                break;
            case 2:
                two_two_button.setImageResource(R.drawable.gunner);
                break;
        }

    }

    @Override
    public void onClick(View view) {

        // Stays 0 if the view id matches none of the nine cells, so no turn is taken and no
        // results screen opens.
        int winStatus = 0;
        // Each case passes this activity and the tapped cell's row and column to takeTurn; for
        // example, a tap on one_two becomes takeTurn(this, 1, 2).
        switch(view.getId()) {
            case R.id.zero_zero:
                winStatus = this.game.takeTurn(this,0,0);
                break;
            case R.id.zero_one:
                winStatus = this.game.takeTurn(this,0,1);
                break;
            case R.id.zero_two:
                winStatus = this.game.takeTurn(this,0,2);
                break;
            case R.id.one_zero:
                winStatus = this.game.takeTurn(this,1,0);
                break;
            case R.id.one_one:
                winStatus = this.game.takeTurn(this,1,1);
                break;
            case R.id.one_two:
                winStatus = this.game.takeTurn(this,1,2);
                break;
            case R.id.two_zero:
                winStatus = this.game.takeTurn(this,2,0);
                break;
            case R.id.two_one:
                winStatus = this.game.takeTurn(this,2,1);
                break;
            case R.id.two_two:
                winStatus = this.game.takeTurn(this,2,2);
                break;
        }

        // 1 = player wins, 2 = Grunn wins, 3 = tie
        switch(winStatus) {
            case 1:
                // All three outcomes open the same results activity and differ only in the action
                // string, which that screen reads to pick its message.
                Intent playerIntent = new Intent(this, GrunnTacToeResultsActivity.class);
                // Adding FLAG_ACTIVITY_NO_HISTORY to the existing flags keeps the results screen
                // off the back stack once the user leaves it.
                playerIntent.setFlags(playerIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                playerIntent.setAction("WIN");
                startActivity(playerIntent);
                break;
            case 2:
                Intent gunnerIntent = new Intent(this, GrunnTacToeResultsActivity.class);
                gunnerIntent.setFlags(gunnerIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                gunnerIntent.setAction("LOSE");
                startActivity(gunnerIntent);
                break;
            case 3:
                Intent tieIntent = new Intent(this, GrunnTacToeResultsActivity.class);
                tieIntent.setFlags(tieIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                tieIntent.setAction("TIE");
                startActivity(tieIntent);
                break;
        }

        // Runs after any results launch as well, so the board also reflects the deciding move. Any
        // status other than 1 to 3, including 0, only repaints.
        updateBoard();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate and setContentView so the inflated board uses it.
        setTheme(ThemeResolver.resolveTheme(getApplicationContext(),false));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grunn_tac_toe_board);

        Log.d("Grunn","In Grunn OC");
        ImageButton zero_zero_button = findViewById(R.id.zero_zero);
        ImageButton zero_one_button = findViewById(R.id.zero_one);
        ImageButton zero_two_button = findViewById(R.id.zero_two);
        ImageButton one_zero_button = findViewById(R.id.one_zero);
        ImageButton one_one_button = findViewById(R.id.one_one);
        ImageButton one_two_button = findViewById(R.id.one_two);
        ImageButton two_zero_button = findViewById(R.id.two_zero);
        ImageButton two_one_button = findViewById(R.id.two_one);
        ImageButton two_two_button = findViewById(R.id.two_two);

        // Every cell shares this activity as its listener, which is why onClick has to switch on
        // the view id.
        zero_zero_button.setOnClickListener(this);
        zero_one_button.setOnClickListener(this);
        zero_two_button.setOnClickListener(this);
        one_zero_button.setOnClickListener(this);
        one_one_button.setOnClickListener(this);
        one_two_button.setOnClickListener(this);
        two_zero_button.setOnClickListener(this);
        two_one_button.setOnClickListener(this);
        two_two_button.setOnClickListener(this);

        // A fresh game for each activity instance; nothing is restored from savedInstanceState.
        this.game = new TicTacToeGame();

    }
}
