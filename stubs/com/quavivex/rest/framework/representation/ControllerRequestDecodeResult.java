// Stand-in for the REST framework module's base of decoded controller answers.
package com.quavivex.rest.framework.representation;

public class ControllerRequestDecodeResult
{
}
