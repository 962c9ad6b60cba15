/*
 * Hands the same ConfigListRowPresenter to every Row item and returns null for any other item.
 * That presenter is built once, with a header presenter that inflates layout_player_config_head.
 */
package com.lenovo.tv.v3.presenter;

import android.annotation.SuppressLint;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderPresenter;

import com.lenovo.tv.R;
import com.lenovo.tv.v3.presenter.row.ConfigListRowPresenter;

public class ConfigPSelect extends PresenterSelector {
    private final ConfigListRowPresenter configListRowPresenter;

    @SuppressLint("RestrictedApi")
    public ConfigPSelect() {
        configListRowPresenter = new ConfigListRowPresenter();
        // The RowHeaderPresenter constructor that takes a layout is restricted API, which is why
        // the constructor suppresses that lint check.
        configListRowPresenter.setHeaderPresenter(new RowHeaderPresenter(R.layout.layout_player_config_head, false));
    }

    @Override
    public Presenter getPresenter(Object item) {
        if (item instanceof Row) {
            return configListRowPresenter;
        }
        return null;
    }
}
