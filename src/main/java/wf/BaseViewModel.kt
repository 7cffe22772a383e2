/*
 * A shared ViewModel base that adds nothing to ViewModel itself.
 */
package wf

import androidx.lifecycle.ViewModel

abstract class BaseViewModel : ViewModel()
