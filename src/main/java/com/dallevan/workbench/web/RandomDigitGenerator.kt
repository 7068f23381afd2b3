/*
 * Produces one random decimal digit, 0 to 9, as text on each call.
 */
package com.dallevan.workbench.web

import java.util.concurrent.ThreadLocalRandom

object RandomDigitGenerator : (Int) -> CharSequence {
    override fun invoke(len: Int): CharSequence {
       return ThreadLocalRandom.current().nextInt(0,10).toString()
    }
}
