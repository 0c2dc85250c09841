package standin;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for every screen of the larger program that this project does not hold (login,
 * profile, fans, following, footprints, collection, settings, recharge, home page, help, votes,
 * avatar editor, a viewer's live room): shows which screen was asked and its extras. Nothing can
 * be bought here.
 */
public class StandInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        StringBuilder text = new StringBuilder("stand-in screen: " + extras.getString("screen"));
        for (String key : extras.keySet()) {
            text.append('\n').append(key).append(": ").append(extras.get(key));
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
