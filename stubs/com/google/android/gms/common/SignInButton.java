// Stand-in for Play services' sign-in button: a plain Button that inflates from XML; the
// activity's click listener starts the sign-in.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * This extends Button, while Play services' SignInButton is a FrameLayout.
 */
public class SignInButton extends Button {
    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
