/*
 * Builds a flat RecyclerView list of country choices for EditCountyActivity. setCountries turns
 * the CountryInfo list into rows: one reset entry, section headers and countries. onBindViewHolder
 * then fills one shared row layout differently for each row type. Taps on the reset row or a
 * country row reach the activity's CountryListener as a country code, with an empty code for
 * reset, while header rows take no taps. The items list is the single state that getItemCount,
 * getItemViewType and binding all read, and setCountries rebuilds it and then notifies the view.
 */
package com.renvizo.main.country;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvizo.main.EditCountyActivity;
import com.renvizo.main.R;

import countries.CountryInfo;

import java.util.ArrayList;

public class CountryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds stored in CountryListItem.type and returned from getItemViewType; all three
     * inflate the same layout, so the type only steers binding.
     */
    private static final int TYPE_RESET     = 0;
    private static final int TYPE_SECTION   = 1;
    private static final int TYPE_COUNTRY   = 2;

    public final LayoutInflater inflater;
    /**
     * Compared case-insensitively with each country's code to decide whether the check icon shows;
     * the constructor sets it to an empty string.
     */
    public final String selectedCode;
    public final EditCountyActivity.CountryListener listener;
    public final ArrayList<CountryListItem> items = new ArrayList<>();
    public final EditCountyActivity activity;

    public CountryAdapter(EditCountyActivity activity, EditCountyActivity.CountryListener listener) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.selectedCode = "";
        this.listener = listener;
    }

    /**
     * Headers are added only before the first hot and the first non-hot country, so the input
     * should be grouped with hot countries first. For [hot A, hot B, C] the rows are reset, common
     * header, A, B, all header, C, which is six items. An interleaved list such as [A, hot B] gets
     * the all header before A and the common header before B, each once. An empty list leaves only
     * the reset row.
     */
    public final void setCountries(ArrayList<CountryInfo> countries) {
        items.clear();
        CountryListItem resetItem = new CountryListItem();
        resetItem.type = TYPE_RESET;
        items.add(resetItem);
        boolean hasCommonSection = false;
        boolean hasAllSection = false;
        for (CountryInfo country : countries) {
            if (country.hot && !hasCommonSection) {
                hasCommonSection = true;
                CountryListItem section = new CountryListItem();
                section.type = TYPE_SECTION;
                section.title = activity.getString(R.string.main_country_group_common);
                items.add(section);
            }

            if (!country.hot && !hasAllSection) {
                hasAllSection = true;
                CountryListItem section = new CountryListItem();
                section.type = TYPE_SECTION;
                section.title = activity.getString(R.string.main_country_group_all);
                items.add(section);
            }

            CountryListItem countryItem = new CountryListItem();
            countryItem.type = TYPE_COUNTRY;
            countryItem.country = country;
            items.add(countryItem);
        }
        // Full refresh, because the whole list was rebuilt and old positions no longer match.
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds for every type because onCreateViewHolder always returns a
        // CountryViewHolder.
        CountryViewHolder countryHolder = (CountryViewHolder) holder;
        CountryListItem item = items.get(position);
        // Rows are recycled across types, so each branch sets every view's text and visibility
        // instead of relying on the previous binding; for example the English name is hidden here
        // and shown again for country rows.
        if (item.type == TYPE_RESET) {
            countryHolder.checkIcon.setVisibility(View.INVISIBLE);
            countryHolder.flagView.setText("⟲");
            countryHolder.nameView.setText(R.string.main_country_reset);
            countryHolder.englishNameView.setVisibility(View.GONE);
            countryHolder.codeView.setText("");
            // An empty code asks the listener to clear the selection.
            countryHolder.itemView.setOnClickListener(view -> listener.selectCountry(""));
            return;
        }
        if (item.type == TYPE_SECTION) {
            countryHolder.checkIcon.setVisibility(View.INVISIBLE);
            countryHolder.flagView.setText("");
            countryHolder.nameView.setText(item.title);
            countryHolder.englishNameView.setVisibility(View.GONE);
            countryHolder.codeView.setText("");
            countryHolder.itemView.setOnClickListener(null);
            // Headers are made non-clickable, and country rows turn clickability back on below
            // because a recycled header holder keeps this state.
            countryHolder.itemView.setClickable(false);
            return;
        }

        CountryInfo data = item.country;
        boolean selected = data.code.equalsIgnoreCase(selectedCode);
        countryHolder.checkIcon.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        countryHolder.flagView.setText(data.flag);
        countryHolder.nameView.setText(data.name);
        countryHolder.englishNameView.setVisibility(View.VISIBLE);
        countryHolder.englishNameView.setText(data.englishName);
        // Copied to a local so the click lambda sends this row's code.
        String code = data.code;
        countryHolder.codeView.setText(code);
        countryHolder.itemView.setClickable(true);
        countryHolder.itemView.setOnClickListener(view -> listener.selectCountry(code));
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.main_item_country, parent, false);
        return new CountryViewHolder(view);
    }

    public static final class CountryViewHolder extends RecyclerView.ViewHolder {
        public final TextView checkIcon;
        public final TextView flagView;
        public final TextView nameView;
        public final TextView englishNameView;
        public final TextView codeView;

        public CountryViewHolder(@NonNull View itemView) {
            super(itemView);
            checkIcon       = itemView.findViewById(R.id.iv_check);
            flagView        = itemView.findViewById(R.id.tv_flag);
            nameView        = itemView.findViewById(R.id.tv_cn);
            englishNameView = itemView.findViewById(R.id.tv_en);
            codeView        = itemView.findViewById(R.id.tv_code);
        }
    }

    /**
     * title is filled only for section rows and country only for country rows; the reset row uses
     * neither.
     */
    public static final class CountryListItem {
        public int type;
        public String title;
        public CountryInfo country;
    }
}
