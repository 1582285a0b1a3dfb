/*
 * Shows the outcome of a tic-tac-toe round: the action on the launching intent, WIN, LOSE or TIE,
 * selects which string resource fills the win_text view.
 */
package net.rendavan.dreamkeepers;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class GrunnTacToeResultsActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {

        setTheme(ThemeResolver.resolveTheme(getApplicationContext(),false));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grunn_tac_toe_results);

        TextView winText = findViewById(R.id.win_text);

        Intent resultIntent = getIntent();

        // Any other action leaves the text view as the layout defines it.
        if (resultIntent.getAction().equals("WIN")) {
            winText.setText(R.string.player_win);
        } else if (resultIntent.getAction().equals("LOSE")) {
            winText.setText(R.string.grunn_win);
        } else if (resultIntent.getAction().equals("TIE")) {
            winText.setText(R.string.tie_game);
        }
    }

}
