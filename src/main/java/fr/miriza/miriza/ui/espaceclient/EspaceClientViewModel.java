/*
 * Holds one fixed string as LiveData, set when the model is built and handed out read-only through
 * getText.
 */
package fr.miriza.miriza.ui.espaceclient;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class EspaceClientViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public EspaceClientViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is home fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }


}
