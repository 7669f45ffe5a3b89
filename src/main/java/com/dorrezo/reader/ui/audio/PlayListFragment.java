package com.dorrezo.reader.ui.audio;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.media.MediaMetadataCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorrezo.reader.audio.model.MusicProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapters of the book loaded in the player, by title.
 */
public class PlayListFragment extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        List<String> titles = new ArrayList<>();
        MusicProvider provider = MusicProvider.getInstance();
        for (MediaMetadataCompat track : provider.getMetadataIterable(provider.getCurrentBookId())) {
            titles.add(track.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        }
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles));
        return list;
    }
}
