/*
 * Empty marker interface for contracts; TextStyleContract extends it.
 */
package com.jalralin.mvp.presenter;

interface BaseContract {
}
