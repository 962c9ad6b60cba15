/*
 * Hands every Leanback Row to one shared NormalListRowPresenter with a NormalRowHead header, and
 * returns null for anything else.
 */
package com.lenovo.tv.v3.presenter;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;

import com.lenovo.tv.v3.presenter.row.NormalListRowPresenter;

/**
 * 通用节目列表 - 行显示 Presenter Select
 */

public class NormalPSelect extends PresenterSelector {

    private final NormalListRowPresenter normalListRowPresenter = new NormalListRowPresenter();

    public NormalPSelect() {
        // 设置 Head Presenter
        normalListRowPresenter.setHeaderPresenter(new NormalRowHead());
    }


    @Override
    public Presenter getPresenter(Object item) {
        if (item instanceof Row) {
            return normalListRowPresenter;
        }
        // Only Row items are supported; anything else gets no presenter.
        return null;
    }

}
