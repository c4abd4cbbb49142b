/*
 * Empty marker that narrows PrecutContract to the data type VideoPrecutDelegate uses.
 */
package com.jalralin.mvp.precut;

public interface VideoPrecutContract extends PrecutContract {
}
