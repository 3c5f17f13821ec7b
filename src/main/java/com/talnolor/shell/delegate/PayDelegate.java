/*
 * Shell side of IPayDelegate, which declares no methods.
 */
package com.talnolor.shell.delegate;

import com.selritra.api.IPayDelegate;

public class PayDelegate implements IPayDelegate {
}
