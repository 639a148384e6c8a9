/*
 * Stand-in: android.support.v4.preference.PreferenceFragment is not served under this name. The
 * served com.github.machinarius:preferencefragment does that work, so this class hands on to it.
 */
package android.support.v4.preference;

public abstract class PreferenceFragment
        extends com.github.machinarius.preferencefragment.PreferenceFragment {
}
