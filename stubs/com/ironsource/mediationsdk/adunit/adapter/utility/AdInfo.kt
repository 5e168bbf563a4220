// Stand-in for the IronSource SDK's description of a shown ad; no ad is shown here, so it carries
// nothing.
package com.ironsource.mediationsdk.adunit.adapter.utility

class AdInfo
