/*
 * Home screen view model with no state or methods.
 */
package com.elsano.wally.ui.fragment.home

import androidx.lifecycle.ViewModel

class HomeViewModel : ViewModel()
