package com.quasarix.ai.ui.home

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import wf.BaseViewModel

/** The home screens' hub: they send their navigation, purchase and link actions here. */
@HiltViewModel
class HomeViewModel @Inject constructor() : BaseViewModel()
