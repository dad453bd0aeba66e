/*
 * Holds one fixed text in a LiveData. It is set once in the constructor, and every observer of
 * this view model reads that same string.
 */
package fr.miriza.miriza.ui.apropos;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Scoped to whichever owner passes it to a ViewModelProvider, so the value outlives view
 * re-creation for that owner.
 */
public class AproposViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public AproposViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is others fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
