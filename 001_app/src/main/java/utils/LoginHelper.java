/*
 * Opens the "login" screen through AppNavigator, passing no extras.
 */
package utils;

import android.content.Context;
import android.os.Bundle;

public class LoginHelper {
    public static void toLogin(Context context) {
        AppNavigator.open(context, "login", new Bundle());
    }
}
