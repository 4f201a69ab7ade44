/*
 * Wraps one mutable Int position with no default, so every caller must supply it.
 */
package com.velranex.trackd.reports

data class scrollIntPosition(
      var position: Int,

  )
{

}
