/*
 * Car screen telling the user that premium is needed, with a message template built from string
 * resources and the app icon. The constructor always sets actionMode to 1, so both buttons are
 * always added. Yes pushes an ActivationScreen that receives a ToggleCallback wrapping this
 * screen, and No closes the car app through CancelAction.
 */
package de.calrenix.poibase.auto.screens;

import android.content.Context;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.ScreenManager;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.CarText;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.Template;

import androidx.car.app.model.constraints.CarIconConstraints;
import androidx.car.app.model.constraints.CarTextConstraints;

import de.calrenix.poibase.R;
import de.calrenix.poibase.auto.NavigationHelper;

import java.util.Objects;

/**
 * Android Auto screen shown when premium is needed.
 * Offers Yes/No actions. Yes opens ActivationScreen.
 */
public final class PremiumNeededScreen extends Screen {
    public final String descriptionText;
    public final CarIcon icon;
    public final String titleText;
    /**
     * Always 1 from the constructor; any other value would leave the template without actions.
     */
    public final int actionMode;

    public PremiumNeededScreen(CarContext carContext) {
        super(carContext);
        this.descriptionText = carContext.getString(R.string.aaPremiumNeededDescr);
        this.icon = CarIcon.APP_ICON;
        this.titleText = carContext.getString(R.string.aaPremiumNeeded);
        this.actionMode = 1;
    }

    @Override
    public final Template onGetTemplate() {
        MessageTemplate.Builder builder = new MessageTemplate.Builder(descriptionText);

        String title = titleText;
        Objects.requireNonNull(title);
        CarText carTitle = CarText.create(title);
        // Throws if the title contains anything other than plain text.
        CarTextConstraints.TEXT_ONLY.validateOrThrow(carTitle);
        builder.setTitle(carTitle.toCharSequence());

        if (icon != null) {
            CarIconConstraints.DEFAULT.validateOrThrow(icon);
            builder.setIcon(icon);
        }

        if (actionMode == 1) {
            Action.Builder yesAction = new Action.Builder();
            Context ctx = getCarContext();
            yesAction.setTitle(ctx.getString(R.string.str_yes));
            yesAction.setOnClickListener(new androidx.car.app.model.OnClickListener() {
                @Override
                public final void onClick() {
                    NavigationHelper.playClickSound();
                    PremiumNeededScreen screen = PremiumNeededScreen.this;
                    ScreenManager sm = screen.getScreenManager();
                    ToggleCallback listener = new ToggleCallback(screen);
                    CarContext carCtx = screen.getCarContext();
                    ActivationScreen nextScreen = new ActivationScreen(carCtx, listener);
                    // ActivationScreen is pushed on top, so this screen stays below it on the
                    // stack.
                    sm.push(nextScreen);
                }
            });
            builder.addAction(yesAction.build());

            Action.Builder noAction = new Action.Builder();
            noAction.setTitle(ctx.getString(R.string.str_no));
            // No finishes the whole car app, not only this screen.
            noAction.setOnClickListener(new CancelAction());
            builder.addAction(noAction.build());
        }

        return builder.build();
    }
}
