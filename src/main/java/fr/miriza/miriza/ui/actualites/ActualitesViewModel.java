/*
 * A ViewModel with no fields or methods of its own.
 */
package fr.miriza.miriza.ui.actualites;

import androidx.lifecycle.ViewModel;

public class ActualitesViewModel extends ViewModel {
}
