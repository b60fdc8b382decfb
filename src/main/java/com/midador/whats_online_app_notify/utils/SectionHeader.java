/*
 * Holds the date and item count for one group of items, and formats that date as a two-digit day
 * and full month name, such as "05 March".
 */
package com.midador.whats_online_app_notify.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SectionHeader {
    Date date;
    int numberOfItems;

    public SectionHeader(Date date, int numberOfItems) {
        this.date = date;
        this.numberOfItems = numberOfItems;
    }

    public Date getDate() {
        return date;
    }

    public String getDateString(){
        // A new formatter is built on each call, in the default locale, and its pattern leaves out
        // the year.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM");
        return simpleDateFormat.format(this.date);
    }

    public int getNumberOfItems() {
        return numberOfItems;
    }
}
