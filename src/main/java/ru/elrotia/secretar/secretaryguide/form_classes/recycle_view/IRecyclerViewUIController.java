package ru.elrotia.secretar.secretaryguide.form_classes.recycle_view;

import android.view.View;

public interface IRecyclerViewUIController {
    /**
     * Called once per new holder; the returned View is reused for many items.
     */
    View createElement();
    // подставляет значения для View в качестве значений в View,
    // работает аналогично сеттеру, соответственно, ничо не возвращает ..
    void setDataToElement(View viewObject, Object elementData);
}
