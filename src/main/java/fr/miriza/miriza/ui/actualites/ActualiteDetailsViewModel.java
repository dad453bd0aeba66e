/*
 * Keeps a LiveData string that the constructor sets to fixed text. getText hands it out only as
 * read-only LiveData.
 */
package fr.miriza.miriza.ui.actualites;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ActualiteDetailsViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public ActualiteDetailsViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is home fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
