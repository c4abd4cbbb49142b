/*
 * Marker interface with no methods; a view is typed only by its presenter parameter P.
 */
package com.jalralin.mvp.contract;

public interface MvpView <P>{
}
