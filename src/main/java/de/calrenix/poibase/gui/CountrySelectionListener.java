package de.calrenix.poibase.gui;

import android.view.View;
import android.widget.AdapterView;

import speech.FieldSpeechBinder;
import util.CountryEntry;

/**
 * Listener for the currently selected country, needed for speech recognition to know the
 * currently targeted language.
 */
public final class CountrySelectionListener implements AdapterView.OnItemSelectedListener {
    private final CountryEntry[] countries;

    public CountrySelectionListener(CountryEntry[] countries) {
        this.countries = countries;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // pos indexes the array the adapter was built from, so both must be the same array. The
        // selection sets the language for later speech input.
        FieldSpeechBinder.currentLanguage = countries[pos].iso;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Pflichtmethode – kein Inhalt
    }
}
