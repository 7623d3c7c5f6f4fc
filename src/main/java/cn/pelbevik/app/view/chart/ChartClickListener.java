/*
 * Callback that receives a tapped bar's params map from BarChartPanel.
 */
package cn.pelbevik.app.view.chart;

import java.util.Map;

public interface ChartClickListener {

	public void onClick(Map<String, Object> params);

}
