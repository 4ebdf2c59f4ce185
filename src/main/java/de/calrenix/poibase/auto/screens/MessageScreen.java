/*
 * Car screen showing a message template with a title, an optional icon, a back header action and
 * zero, one or two buttons chosen by actionMode. Each button plays the click sound and finishes
 * the screen. The two-button modes first set a Boolean result, which reaches a caller that pushed
 * the screen for a result.
 */
package de.calrenix.poibase.auto.screens;

import android.content.Context;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.CarText;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.Template;

import androidx.car.app.model.constraints.CarIconConstraints;
import androidx.car.app.model.constraints.CarTextConstraints;

import de.calrenix.poibase.R;

import java.util.Objects;

public final class MessageScreen extends Screen {
    public final String message;
    public final CarIcon icon;
    /**
     * Read only in mode 3, in place of the localized No and Yes; they must be set before the
     * template is built.
     */
    public String negativeLabel;
    public String positiveLabel;
    /**
     * 1 shows a single OK button, 2 localized No and Yes, and 3 the custom labels; any other value
     * shows no buttons.
     */
    public final int actionMode;
    public final String title;

    public MessageScreen(CarContext carContext, String title, String message, CarIcon icon, int actionCount) {
        super(carContext);
        this.message = message;
        this.icon = icon;
        this.title = title;
        this.actionMode = actionCount;
    }

    @Override
    public final Template onGetTemplate() {
        MessageTemplate.Builder title = new MessageTemplate.Builder(this.message);
        // The title is required, and a CarText that is not plain text makes validateOrThrow throw.
        Objects.requireNonNull(this.title);
        CarText carTitle = CarText.create(this.title);
        CarTextConstraints.TEXT_ONLY.validateOrThrow(carTitle);
        title.setTitle(carTitle.toCharSequence());
        title.setHeaderAction(Action.BACK);
        if (this.icon != null) {
            // An icon that fails the default icon constraints throws here.
            CarIconConstraints.DEFAULT.validateOrThrow(this.icon);
            title.setIcon(this.icon);
        }
        int mode = this.actionMode;
        if (mode == 1) {
            Action.Builder okAction = new Action.Builder();
            okAction.setTitle("OK");
            okAction.setOnClickListener(new androidx.car.app.model.OnClickListener() {
                @Override
                public final void onClick() {
                    de.calrenix.poibase.auto.NavigationHelper.playClickSound();
                    // OK sets no result, so a caller waiting through pushForResult receives null.
                    MessageScreen.this.finish();
                }
            });
            title.addAction(okAction.build());
        } else if (mode == 2 || mode == 3) {
            Action.Builder noAction = new Action.Builder();
            Context carContext = this.getCarContext();
            noAction.setTitle(this.actionMode == 2 ? carContext.getString(R.string.str_no) : this.negativeLabel);
            noAction.setOnClickListener(new androidx.car.app.model.OnClickListener() {
                @Override
                public final void onClick() {
                    de.calrenix.poibase.auto.NavigationHelper.playClickSound();
                    // The result is set before finish so that it is delivered when the screen is
                    // popped.
                    MessageScreen.this.setResult(Boolean.valueOf(false));
                    MessageScreen.this.finish();
                }
            });
            title.addAction(noAction.build());
            Action.Builder yesAction = new Action.Builder();
            yesAction.setTitle(this.actionMode == 2 ? carContext.getString(R.string.str_yes) : this.positiveLabel);
            yesAction.setOnClickListener(new androidx.car.app.model.OnClickListener() {
                @Override
                public final void onClick() {
                    de.calrenix.poibase.auto.NavigationHelper.playClickSound();
                    MessageScreen.this.setResult(Boolean.valueOf(true));
                    MessageScreen.this.finish();
                }
            });
            title.addAction(yesAction.build());
        }
        return title.build();
    }
}
