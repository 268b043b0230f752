/*
 * Shows a single-line field as its whole content; any editor action on it builds a view intent for
 * the detail screen named by the shared resource context, carrying the typed code in the address
 * and this screen's online id extra, then closes this screen.
 */
package miui.resourcebrowser.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import miui.resourcebrowser.AppInnerContext;
import miui.resourcebrowser.ResourceContext;

/**
 * Takes an exchange code and opens the detail screen on the resource it redeems.
 */
public class ResourceExchangeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText code = new EditText(this);
        code.setSingleLine();
        code.setImeOptions(EditorInfo.IME_ACTION_DONE);
        code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                ResourceContext resContext = AppInnerContext.getInstance().getResourceContext();
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://localhost/redeem?key=" + Uri.encode(v.getText().toString())));
                intent.setClassName(resContext.getDetailActivityPackage(), resContext.getDetailActivityClass());
                // Forwards the caller's id; it is null when the caller gave none.
                intent.putExtra("REQUEST_RES_ONLINE_ID", getIntent().getStringExtra("REQUEST_RES_ONLINE_ID"));
                startActivity(intent);
                finish();
                return true;
            }
        });
        setContentView(code);
    }
}
