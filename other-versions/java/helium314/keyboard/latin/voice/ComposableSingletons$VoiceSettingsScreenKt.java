/*
 * Keeps seven composable lambdas for the voice settings screen, each built once and shared. Five
 * take a Setting and draw it as a switch row with a chosen icon or as a text-input row. The other
 * two take a RowScope and draw a localized button label. Each lambda first settles whether its
 * input changed, lets the Composer skip the whole group when nothing needs redrawing, and only
 * then calls the preference or Text composable. The getters hand out the stored instances, so
 * callers reuse the same lambda objects across recompositions.
 */
package helium314.keyboard.latin.voice;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.ui.res.StringResources_androidKt;

import com.leanbitlab.leantype.R;

import helium314.keyboard.settings.Setting;
import helium314.keyboard.settings.preferences.SwitchPreferenceKt;
import helium314.keyboard.settings.preferences.TextInputPreferenceKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class ComposableSingletons$VoiceSettingsScreenKt {
    /**
     * Sole instance through which callers reach the getters; the lambdas themselves are static
     * fields, so they are created once when the class loads, not per instance.
     */
    public static final ComposableSingletons$VoiceSettingsScreenKt INSTANCE = new ComposableSingletons$VoiceSettingsScreenKt();

    // Composable lambdas for the setting rows and plugin buttons of the voice settings screen
    private static final Function3<Setting, Composer, Integer, Unit> lambda_591261214 = (Function3) new ComposableLambdaImpl(591261214, false, (Function3<Setting, Composer, Integer, Unit>) (setting, composer, flags) -> {
        // When neither bit of mask 6 is set, nothing is known yet about setting, so the Composer
        // is asked and 4 (changed) or 2 (unchanged) is ORed in; callers that already supply one of
        // those bits skip the comparison.
        if ((flags & 6) == 0) {
            flags |= composer.changed(setting) ? 4 : 2;
        }
        // Example: flags 16 with an unchanged setting becomes 18, and 18 & 19 equals 18, so the
        // second argument is false and the Composer may skip; a changed setting gives 20, and 20 &
        // 19 is 16, which forces the body to run.
        if (!composer.shouldExecute(flags & 1, (flags & 19) != 18)) {
            composer.skipToGroupEnd();
            return Unit.INSTANCE;
        }
        // Only the setting's bits (mask 14) of the incoming flags are forwarded, combined with a
        // constant 48, so this row's change information reaches SwitchPreference.
        SwitchPreferenceKt.SwitchPreference(setting, true, false, R.drawable.ic_settings_correction, null, null, composer, (flags & 14) | 48, 52);
        return Unit.INSTANCE;
    });
    private static final Function3<Setting, Composer, Integer, Unit> lambda_137447807 = (Function3) new ComposableLambdaImpl(137447807, false, (Function3<Setting, Composer, Integer, Unit>) (setting, composer, flags) -> {
        if ((flags & 6) == 0) {
            flags |= composer.changed(setting) ? 4 : 2;
        }
        if (!composer.shouldExecute(flags & 1, (flags & 19) != 18)) {
            composer.skipToGroupEnd();
            return Unit.INSTANCE;
        }
        SwitchPreferenceKt.SwitchPreference(setting, true, false, R.drawable.ic_settings_preferences, null, null, composer, (flags & 14) | 48, 52);
        return Unit.INSTANCE;
    });
    private static final Function3<Setting, Composer, Integer, Unit> lambda_1021820421 = (Function3) new ComposableLambdaImpl(1021820421, false, (Function3<Setting, Composer, Integer, Unit>) (setting, composer, flags) -> {
        if ((flags & 6) == 0) {
            flags |= composer.changed(setting) ? 4 : 2;
        }
        if (!composer.shouldExecute(flags & 1, (flags & 19) != 18)) {
            composer.skipToGroupEnd();
            return Unit.INSTANCE;
        }
        SwitchPreferenceKt.SwitchPreference(setting, true, false, R.drawable.ic_redo_rounded, null, null, composer, (flags & 14) | 48, 52);
        return Unit.INSTANCE;
    });
    private static final Function3<Setting, Composer, Integer, Unit> lambda_81010436 = (Function3) new ComposableLambdaImpl(-81010436, false, (Function3<Setting, Composer, Integer, Unit>) (setting, composer, flags) -> {
        if ((flags & 6) == 0) {
            flags |= composer.changed(setting) ? 4 : 2;
        }
        if (!composer.shouldExecute(flags & 1, (flags & 19) != 18)) {
            composer.skipToGroupEnd();
            return Unit.INSTANCE;
        }
        // Identical to the other switch rows except that the second argument is false rather than
        // true.
        SwitchPreferenceKt.SwitchPreference(setting, false, false, R.drawable.ic_settings_advanced, null, null, composer, (flags & 14) | 48, 52);
        return Unit.INSTANCE;
    });
    private static final Function3<Setting, Composer, Integer, Unit> lambda_1516761670 = (Function3) new ComposableLambdaImpl(-1516761670, false, (Function3<Setting, Composer, Integer, Unit>) (setting, composer, flags) -> {
        if ((flags & 6) == 0) {
            flags |= composer.changed(setting) ? 4 : 2;
        }
        if (!composer.shouldExecute(flags & 1, (flags & 19) != 18)) {
            composer.skipToGroupEnd();
            return Unit.INSTANCE;
        }
        // Draws the setting as a text input rather than a switch, passing an empty string as the
        // second argument and the edit icon.
        TextInputPreferenceKt.TextInputPreference(setting, "", R.drawable.ic_edit, null, false, false, null, null, null, composer, (flags & 14) | 48, 504);
        return Unit.INSTANCE;
    });
    private static final Function3<RowScope, Composer, Integer, Unit> lambda_811739086 = (Function3) new ComposableLambdaImpl(-811739086, false, (Function3<RowScope, Composer, Integer, Unit>) (rowScope, composer, flags) -> {
        // These lambdas never ask whether rowScope changed; they rely only on the caller's flags,
        // with 16 rather than 18 as the value under mask 17 that lets the Composer skip.
        if (!composer.shouldExecute(flags & 1, (flags & 17) != 16)) {
            composer.skipToGroupEnd();
            return Unit.INSTANCE;
        }
        // The label text is read from resources through the Composer each time the body runs, and
        // every styling argument is left at its default.
        TextKt.Text_Nvy7gAk(StringResources_androidKt.stringResource(R.string.voice_plugin_connect, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
        return Unit.INSTANCE;
    });
    private static final Function3<RowScope, Composer, Integer, Unit> lambda_1984853801 = (Function3) new ComposableLambdaImpl(-1984853801, false, (Function3<RowScope, Composer, Integer, Unit>) (rowScope, composer, flags) -> {
        if (!composer.shouldExecute(flags & 1, (flags & 17) != 16)) {
            composer.skipToGroupEnd();
            return Unit.INSTANCE;
        }
        // Same as the connect label, but it reads the uninstall string.
        TextKt.Text_Nvy7gAk(StringResources_androidKt.stringResource(R.string.voice_plugin_uninstall, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
        return Unit.INSTANCE;
    });

    /**
     * Getter names carry the lambda keys, with an underscore standing for a leading minus sign;
     * this one returns the lambda keyed -1516761670.
     */
    public final Function3<Setting, Composer, Integer, Unit> getLambda$_1516761670$app_standardRelease() {
        return lambda_1516761670;
    }

    public final Function3<RowScope, Composer, Integer, Unit> getLambda$_1984853801$app_standardRelease() {
        return lambda_1984853801;
    }

    public final Function3<Setting, Composer, Integer, Unit> getLambda$_81010436$app_standardRelease() {
        return lambda_81010436;
    }

    public final Function3<RowScope, Composer, Integer, Unit> getLambda$_811739086$app_standardRelease() {
        return lambda_811739086;
    }

    public final Function3<Setting, Composer, Integer, Unit> getLambda$1021820421$app_standardRelease() {
        return lambda_1021820421;
    }

    public final Function3<Setting, Composer, Integer, Unit> getLambda$137447807$app_standardRelease() {
        return lambda_137447807;
    }

    public final Function3<Setting, Composer, Integer, Unit> getLambda$591261214$app_standardRelease() {
        return lambda_591261214;
    }
}
