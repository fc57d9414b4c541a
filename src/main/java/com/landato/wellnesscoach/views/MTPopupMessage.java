/*
 * Shows a popup with a title, a plain-text message and buttons whose labels and red and bold
 * styling the caller chooses. The constructors store these values in fields before construct()
 * reads them. construct() inflates popup_message, runs the base popup setup, and passes the labels
 * and flags to setButtonsText. It then scales the content and lets the message text view wrap its
 * content height.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

public class MTPopupMessage extends MTPopupView {
    private MTMainActivity activity;
    private String title;
    private String message;
    private String negative;
    private String positive;
    /**
     * Passed unchanged to setButtonsText along with bold.
     */
    private boolean red;
    /**
     * Stays true unless the seven-argument constructor is used.
     */
    private boolean bold = true;

    /** Popup message **/
    public MTPopupMessage(MTMainActivity activitySetter, String titleSetter, String messageSetter, String negativeSetter, String positiveSetter, boolean redSetter)
    {
        super(activitySetter);
        activity = activitySetter;
        title = titleSetter;
        message = messageSetter;
        negative = negativeSetter;
        positive = positiveSetter;
        red = redSetter;
        construct();
    }

    public MTPopupMessage(MTMainActivity activitySetter, String titleSetter, String messageSetter, String negativeSetter, String positiveSetter, boolean redSetter, boolean boldSetter)
    {
        super(activitySetter);
        activity = activitySetter;
        title = titleSetter;
        message = messageSetter;
        negative = negativeSetter;
        positive = positiveSetter;
        red = redSetter;
        bold = boldSetter;
        construct();
    }


    /** Popup message **/
    public MTPopupMessage(MTMainActivity activitySetter, AttributeSet  attrs)
    {
        super(activitySetter, attrs);
        activity = activitySetter;
        construct();
    }

    /** Initialisation **/
    protected void construct()
    {
        //Récupération du layout
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflated into this popup before super.construct() so the base setup and the lookups
        // below find the layout's views.
        inflater.inflate(R.layout.popup_message, this, true);
        super.construct();

        //Modification texte des boutons
        setButtonsText(negative, positive, red, bold);

        //Ajout titre
        setTitle(title);

        // Mise en forme text views
        LinearLayout layout = (LinearLayout)findViewById(R.id.popupMessageContentLayout);
        MTUtils.scaleView(activity, layout, MTUtils.LayoutType.RelativeLayout);
        TextView messageTextView = (TextView)findViewById(R.id.popupMessageTextView);
        // The height is forced back to WRAP_CONTENT after scaling, so the text view grows with the
        // message length.
        MTUtils.scaleView(activity, messageTextView, MTUtils.LayoutType.LinearLayout);
        messageTextView.setTypeface(MTFonts.getOpenLight(activity));
        ((LinearLayout.LayoutParams)messageTextView.getLayoutParams()).height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // With an empty title the message uses the corner_nav_header resource as background;
        // otherwise it uses plain white.
        if (title.length() > 0)
            messageTextView.setBackgroundResource(android.R.color.white);
        else
            messageTextView.setBackgroundResource(R.layout.corner_nav_header);
        messageTextView.setText(message);
    }


}
