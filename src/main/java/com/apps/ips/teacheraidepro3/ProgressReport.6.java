package com.apps.ips.teacheraidepro3;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import support.ColorResources;

public class ProgressReport extends base.BaseActivity {

	public int cellSize = 200;
	public int maxEntries = 200;

	/**
	 * Parallel by index with categoryNames, attendanceTexts and categoryColors, slots 0 to 11.
	 */
	public final String[] categoryCodes = {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
	public String[] categoryNames = new String[12];
	public String[] attendanceTexts = new String[12];
	public int[] categoryColors = new int[12];

	// Screen layout/scaling
	public int screenWidth;
	public int basePadding;
	public float density;

	public int[] bandMin = new int[5];
	public int[] legendColors = new int[5];
	public int[] bandCounts = new int[4];

	// Student data
	public String[] firstNames = new String[200];
	public String[] lastNames = new String[200];
	public String[] middleNames = new String[200];
	public String[] assignmentNames2 = new String[200];
	public String[] assignmentTypes = new String[200];
	public String[] assignmentDescriptions = new String[200];
	public String[] categoryNames3 = new String[200];
	public String[] extraStrings = new String[200];
	public String[] advisorIds = new String[30];
	public String[] assignmentCategories = new String[200];
	public String[] assignmentComments2 = new String[200];
	public String[] classNames = new String[20];

	public String dateRange;
	public String pageHtml;
	public String market;
	public String deviceType;

	public int commentCount;
	public int noteStep;
	public int currentRow;
	public int currentStudent;
	public int courseIndex;

	public boolean includeStudentNotes;
	public boolean includeAssignments;
	public boolean hasGoogleDocs;

	public TextView passCountView;
	public TextView failCountView;
	public TextView emptyStateText;
	public TextView[] codeViews = new TextView[200];
	public LinearLayout rowLayouts[] = new LinearLayout[200];
	public TextView[] nameViews = new TextView[200];
	public TextView[] badgeViews = new TextView[200];
	public LinearLayout[] entryRowLayouts = new LinearLayout[200];
	public TextView[] dateLabels = new TextView[200];
	public TextView[] commentTextViews = new TextView[200];
	public LinearLayout[] boxLayouts = new LinearLayout[200];
	public int noteCount2 = 0;

	// Animations and panels
	public Animation fadeInAnimation;
	public Animation slideInTwoAnimation;
	public Animation slideInRightAnimation;

	public FloatingActionButton actionButton;
	public LinearLayout contentLayout;
	public LinearLayout panelOne;
	public LinearLayout buttonLayoutOne;
	public LinearLayout gradeLayout;
	public LinearLayout panelTwo;
	public LinearLayout buttonLayoutTwo;
	public LinearLayout buttonLayoutThree;
	public LinearLayout panelThree;

	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;

	// Notes storage
	public long[] timestamps = new long[200];
	public String[] entryLabels = new String[200];
	public String[] noteBodies = new String[200];

	public boolean initialized = false;
	public String decimalSeparator;

	public String[] attachmentNames = new String[10];
	public String[] sectionTitles = new String[10];
	public String[] commentOptions = new String[30];
	public Calendar calendar;
	public long rangeStart = 0L;
	public long rangeEnd = 0L;
	public String dateTarget = "";

	public boolean colorByCategory;
	public boolean useWhatsApp = false;
	public boolean useWhatsAppBusiness = false;
	public boolean isDirty;
	public boolean isRefreshing;

	public TextView dateRangeLabel;
	public TextView startDateView;
	public TextView endDateView;
	public TextView summaryView2;
	public TextView subtitleView;

	public long startDateMillis;
	public long endDateMillis;

	public WebView pageWebView;

	public interface CellListener {
		void onCellChanged(int year, int monthOfYear, int dayOfMonth);
	}
	public DatePickerFragment3 datePickerFragment;

	public void shareViaWhatsApp(String phoneText) {

		// Characters not allowed in file names become "-". This name and the path below must stay
		// identical to the ones built in generatePdf, or the share points at a file that was never
		// written.
		String name = firstNames[currentStudent].replaceAll("[\\\\/?:\"*><|]", "-") + "_" +
			lastNames[currentStudent].replaceAll("[\\\\/?:\"*><|]", "-") + "_" +
			middleNames[currentStudent].replaceAll("[\\\\/?:\"*><|]", "-");
		String courseTitle = classNames[courseIndex].replaceAll("[\\\\/?:\"*><|]", "-");
		File pdfFile = new File(getExternalFilesDir(null) + "/PDF/ProgressReports/" + name + "_" + courseTitle + "_Progress_Report.pdf");
		Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", pdfFile);

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// Only digits are kept, then a single leading zero is dropped before the dial code is
		// prepended. For example, "(012) 345-6789" becomes "0123456789", then "123456789".
		String phoneNumber = phoneText.replaceAll("[\\D]", "");
		if (phoneNumber.startsWith("0")) {
			phoneNumber = phoneNumber.substring(1);
		}
		String countryCode = getResources().getConfiguration().locale.getCountry();
		// A saved whatsAppCode takes precedence. An empty value falls back to the code derived
		// from the locale's country.
		String cCode = prefs.getString("whatsAppCode", "");
		if (cCode.equals("")) {
			cCode = getDialCode(countryCode);
		}
		// If neither flag is set, no package is chosen, and any app that handles ACTION_SEND can
		// receive the PDF.
		if (useWhatsApp) {
			shareIntent.setPackage("com.whatsapp");
		} else if (useWhatsAppBusiness) {
			shareIntent.setPackage("com.whatsapp.w4b");
		}
		shareIntent.putExtra("jid", cCode + phoneNumber + "@s.whatsapp.net");
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.setType("application/pdf");
		// The receiving app needs this grant to read the FileProvider URI.
		shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(shareIntent);
	}

	public void checkGoogleDocsInstalled() {

		isDirty = false;
		hasGoogleDocs = false;
		try {
			// Throws NameNotFoundException when Docs is absent, which leaves hasGoogleDocs false.
			getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
			hasGoogleDocs = true;
		} catch (PackageManager.NameNotFoundException e2) {
		}
	}

	public void showDateRangeDialog() {

		SimpleDateFormat dfDisplay = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
		startDateMillis = rangeStart;
		endDateMillis = rangeEnd;
		// A stored value of 0 means no range has been saved, so the picker starts at today.
		if (startDateMillis == 0) {
			startDateMillis = System.currentTimeMillis();
		}
		if (endDateMillis == 0) {
			endDateMillis = System.currentTimeMillis();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		// Dialog sizes are given in dp and scaled by density to pixels.
		int labelWidth = (int)(140 * density);

		// start row
		LinearLayout startRow = new LinearLayout(this);
		startRow.setOrientation(LinearLayout.HORIZONTAL);
		startRow.setPadding(basePadding*2, basePadding*2, basePadding, basePadding);
		TextView startLabel = new TextView(this);
		startLabel.setText(getString(2131887212) + ":");
		startLabel.setWidth(labelWidth);
		startLabel.setPadding(basePadding, basePadding, basePadding * 4, basePadding);
		startLabel.setTextSize(16.0f);
		startDateView = new TextView(this);
		startDateView.setText(getString(2131887080));
		startDateView.setPadding(basePadding, basePadding, basePadding, basePadding);
		startDateView.setTextColor(ColorResources.getColor(this, 2131099755));
		startDateView.setTextSize(16f);
		startDateView.setText(dfDisplay.format(new Date(startDateMillis)));
		startDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateTarget = "startDate";
				calendar.setTimeInMillis(startDateMillis);
				showDatePicker();
			}
		});

		startRow.addView(startLabel);
		startRow.addView(startDateView);

		// end row
		LinearLayout endRow = new LinearLayout(this);
		endRow.setOrientation(LinearLayout.HORIZONTAL);
		endRow.setPadding(basePadding*2, basePadding, basePadding, basePadding);
		TextView endLabel = new TextView(this);
		endLabel.setText(getString(2131886494) + ":");
		endLabel.setWidth(labelWidth);
		endLabel.setPadding(basePadding, basePadding, basePadding * 4, basePadding);
		endLabel.setTextSize(16.0f);
		endDateView = new TextView(this);
		endDateView.setText(getString(2131887080));
		endDateView.setWidth(labelWidth);
		endDateView.setPadding(basePadding, basePadding, basePadding, basePadding);
		endDateView.setTextColor(ColorResources.getColor(this, 2131099755));
		endDateView.setTextSize(16f);
		endDateView.setText(dfDisplay.format(new Date(endDateMillis)));
		endDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateTarget = "endDate";
				calendar.setTimeInMillis(endDateMillis);
				showDatePicker();
			}
		});

		endRow.addView(endLabel);
		endRow.addView(endDateView);

		mainLayout.addView(startRow);
		mainLayout.addView(endRow);
		builder.setTitle(getString(2131887108)).setView(mainLayout).setCancelable(false)
		.setPositiveButton(getString(2131887042), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Confirming always marks the range as "Custom" and stores it with a synchronous
				// commit before the views refresh.
				dateRange = "Custom";
				rangeStart = startDateMillis;
				rangeEnd = endDateMillis;
				String sStart = dfDisplay.format(new Date(startDateMillis));
				String sEnd = dfDisplay.format(new Date(endDateMillis));
				dateRangeLabel.setText(sStart + " - " + sEnd);
				prefsEditor.putString("dateRangeString", dateRange);
				prefsEditor.putLong("reportStartDate", rangeStart);
				prefsEditor.putLong("reportEndDate", rangeEnd);
				prefsEditor.commit();
				updateForCurrentTab();
				refreshAssignmentsLabel();
			}
		})
		.setNegativeButton(getString(2131886434), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		Dialog dlg = builder.create();
		dlg.show();
		// On widths of 600 or more, the dialog is widened to 500 dp. This must follow show(), once
		// the window exists.
		if (screenWidth >= 600) {
			int dialogWidth = (int) (500 * density);
			dlg.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	public void updateCounts() {

		int pass = 0;
		int fail = 0;

		for (int i = 0; i < noteCount2; i++) {
			if (!dateRange.equals("All")) {
				long ts = timestamps[i];
				// The range is inclusive at both ends. When dateRange is "All", no filter is
				// applied. Bodies other than "P" and "N" are not counted.
				if (ts < rangeStart || ts > rangeEnd) {
					continue;
				}
			}
			if (noteBodies[i].equals("P")) {
				pass++;
			}
			if (noteBodies[i].equals("N")) {
				fail++;
			}
		}
		passCountView.setText("" + pass);
		failCountView.setText("" + fail);
	}

	public void showMessageDialog(String title, String body) {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(title)
		.setMessage(body)
		.setCancelable(true)
		.setNegativeButton(getString(2131886434), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		AlertDialog d = dialogBuilder.create();
		d.show();
	}

	public void showGradeMenu(View vv, final int rowIndex) {

		PopupMenu gradePopup = new PopupMenu(this, vv);

		int visibleCount = 0;
		// The 12 category arrays are parallel by index. An empty name hides that category. The
		// first pass only counts visible ones so the arrays can be sized exactly.
		for (int j = 0; j < 12; j++) {
			if (!categoryNames[j].equals("")) {
				visibleCount = visibleCount + 1;
			}
		}
		final String[] hText = new String[visibleCount];
		final String[] hValues = new String[visibleCount];
		final int[] hColors = new int[visibleCount];

		visibleCount = 0;

		for (int j = 0; j < 12; j++) {
			if (!categoryNames[j].equals("")) {

				// Shorter names get extra spaces so the attendance texts line up. Names of 3 or
				// more characters get a single space.
				if (categoryNames[j].length() == 1) {
					hText[visibleCount] = "(" + categoryNames[j] + ")    " + attendanceTexts[j];
				} else if (categoryNames[j].length() == 2) {
					hText[visibleCount] = "(" + categoryNames[j] + ")  " + attendanceTexts[j];
				} else {
					hText[visibleCount] = "(" + categoryNames[j] + ") " + attendanceTexts[j];
				}
				hValues[visibleCount] = categoryCodes[j];
				hColors[visibleCount] = categoryColors[j];
				visibleCount = visibleCount + 1;
			}
		}

		for (int j = 0; j < visibleCount; j++) {
			// Menu item ids index the compacted hValues and hColors arrays, not the 12 category
			// arrays. The loop in the click handler maps the chosen code back to its category
			// index.
			gradePopup.getMenu().add(0, j, 0, hText[j]);
		}
		gradePopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				for (int j = 0; j < 12; j++) {
					String selectedCode = hValues[item.getItemId()];
					if (selectedCode.equals(categoryCodes[j])) {
						codeViews[rowIndex].setText(categoryNames[j]);
					}
				}
				if (colorByCategory) {
					codeViews[rowIndex].setTextColor(0xFFFFFFFF);
					codeViews[rowIndex].setTextColor(hColors[item.getItemId()]);
				} else {
					codeViews[rowIndex].setTextColor(ColorResources.getColor(ProgressReport.this, 2131099762));
				}
				// The category code is stored, not the displayed name.
				assignmentCategories[rowIndex] = hValues[item.getItemId()];
				saveAttendance();
				updateCategoryLegend();
				buildScoreChart();
				return true;
			}
		});
		gradePopup.show();
	}

	public void showBulkEmailOptionsDialog(String title, String body) {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(title)
		.setMessage(body)
		.setCancelable(true)
		.setPositiveButton(getString(2131887179), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				Intent i = new Intent(ProgressReport.this, SettingsBulkEmailOptions.class);
				i.putExtra("scale", density);
				i.putExtra("deviceType", deviceType);
				i.putExtra("market", market);
				startActivity(i);
			}
		})
		.setNegativeButton(getString(2131886434), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog d = dialogBuilder.create();
		d.show();
	}

	public void generatePdf(final String av) {

		String name = firstNames[currentStudent].replaceAll("[\\\\/?:\"*><|]", "-") + "_" +
			lastNames[currentStudent].replaceAll("[\\\\/?:\"*><|]", "-") + "_" +
			middleNames[currentStudent].replaceAll("[\\\\/?:\"*><|]", "-");
		String courseTitle = classNames[courseIndex].replaceAll("[\\\\/?:\"*><|]", "-");
		final File pdfFile = new File(getExternalFilesDir(null) + "/PDF/ProgressReports/" + name + "_" + courseTitle + "_Progress_Report.pdf");
		// Any old report is removed first, so the URI handed on in onExported points at the newly
		// written file.
		if (pdfFile.exists()) {
			pdfFile.delete();
		}
		// pageHtml is loaded right after this call, so it must hold this student's report by then.
		buildHtmlReport(firstNames[currentStudent], lastNames[currentStudent], middleNames[currentStudent], courseIndex);

		pageWebView = new WebView(this);
		// This WebView is never attached to a window. It gets an explicit 1000 x 1400 layout so it
		// has a size to render into. The 1400 here matches the height threshold used below.
		pageWebView.layout(0, 0, 1000, 1400);
		pageWebView.getSettings().setLoadWithOverviewMode(true);
		pageWebView.getSettings().setUseWideViewPort(true);
		pageWebView.loadDataWithBaseURL("http://www.reports.example", pageHtml, "text/html", "utf-8", null);

		pageWebView.setPictureListener(new WebView.PictureListener() {
			// Set once a tall page has been scaled down, so it is only scaled once
			public boolean scaled = false;

			@Override
			public void onNewPicture(WebView view, Picture picture) {

				// Picture callbacks can arrive before loading finishes. Only a fully loaded page
				// with a measured height is handled.
				if ((view.getProgress() == 100) && (view.getContentHeight() > 0)) {
					int viewHeight = view.getContentHeight();
					// The scaled flag allows only one rescale. After it, the next finished picture
					// goes to the export branch even if the content is still taller than 1400, so
					// the rescale cannot repeat forever.
					if ((viewHeight > 1400) && (scaled == false)) {
						// Integer division happens before the widening to double, so the fraction
						// is dropped. For example, a height of 2000 gives 140000 / 2000 = 70, so
						// the scale is 69. A height of 3000 gives 46 (not 46.67), so the scale is
						// 45. The scale is a percentage meant to fit the content into the
						// 1400-pixel page.
						double tf = 140000 / viewHeight;
						int targetScale = (int) (tf - 1);
						view.setInitialScale(targetScale);
						view.getSettings().setLoadWithOverviewMode(false);
						view.getSettings().setUseWideViewPort(false);
						view.invalidate();
						scaled = true;
					} else {
						// The listener is removed before exporting, so later picture callbacks
						// cannot write the PDF a second time.
						view.setPictureListener(null);
						try {
							PdfExporter.writePdf(ProgressReport.this, pageWebView, getExternalFilesDir(null), "/PDF/ProgressReports/" + name + "_" + courseTitle + "_Progress_Report.pdf", false, new PdfExporter.ExportCallback() {
								@Override
								public void onExported(String filePath) {
									Uri pdfUri = FileProvider.getUriForFile(ProgressReport.this, getApplicationContext().getPackageName() + ".provider", pdfFile);
									if (av.equals("view")) {
										checkGoogleDocsInstalled();
										Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
										pdfIntent.setDataAndType(pdfUri, "application/pdf");
										// When Docs is installed, the viewer is pinned to it.
										// Otherwise any app that handles PDFs may open it.
										if (hasGoogleDocs) pdfIntent.setPackage("com.google.android.apps.docs");
										pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
										startActivity(pdfIntent);
									} else if (av.equals("email")) {
										shareReportPdf(pdfUri);
									} else {
										showEmailPicker();
									}
								}

								@Override
								public void onCancel() {
								}
							});
						} catch (ActivityNotFoundException ae) {
							showPdfViewerMissingDialog();
						}
					}
				}
			}
		});
	}
	// preset comment

	public void showCommentMenu(View view, final EditText input) {

		PopupMenu commentPopup = new PopupMenu(this, view);
		for (int i = 0; i < commentCount; i++) {
			commentPopup.getMenu().add(0, i, 0, commentOptions[i]);
		}
		// Three fixed entries follow the presets with ids commentCount to commentCount + 2. Every
		// item, fixed or preset, simply copies its title into the field. commentCount must not
		// exceed the 30 preset slots.
		commentPopup.getMenu().add(0, commentCount, 0, getString(2131886773));
		commentPopup.getMenu().add(0, commentCount + 1, 0, getString(2131886085));
		commentPopup.getMenu().add(0, commentCount + 2, 0, getString(2131886506));
		commentPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				input.setText(item.getTitle());
				return true;
			}
		});
		commentPopup.show();
	}

	/**
	 * Uses "." as the decimal separator when decimalSeparator is ".", and "," for any other value,
	 * with the opposite grouping mark. Rounds half up to a whole number. For example, 1234.5 gives
	 * "1,235" or "1.235".
	 */
	public String formatWhole(Float val) {

		DecimalFormatSymbols languageSymbols = new DecimalFormatSymbols();
		if (decimalSeparator.equals(".")) {
			languageSymbols.setDecimalSeparator('.');
			languageSymbols.setGroupingSeparator(',');
		} else {
			languageSymbols.setDecimalSeparator(',');
			languageSymbols.setGroupingSeparator('.');
		}
		DecimalFormat decimalFormatWhole = new DecimalFormat("###,###.###", languageSymbols);
		decimalFormatWhole.setRoundingMode(RoundingMode.HALF_UP);
		decimalFormatWhole.setMinimumFractionDigits(0);
		decimalFormatWhole.setMaximumFractionDigits(0);
		String formattedString = decimalFormatWhole.format(val);
		return formattedString;
	}

	public void showDatePicker() {

		android.app.FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		datePickerFragment = DatePickerFragment3.newInstance(this, new CellListener() {
			// Only the first date callback is applied. Any later one from the same picker is
			// ignored.
			public boolean done = false;
			@Override
			public void onCellChanged(int year, int monthOfYear, int dayOfMonth) {

				if (!done) {
					Calendar cStart = Calendar.getInstance();
					if (dateTarget.equals("notes")) {
						// A note keeps the current time of day on the chosen date. The entries are
						// then re-sorted, because the changed timestamp can break their time
						// order.
						int hh = cStart.get(Calendar.HOUR_OF_DAY);
						int mm = cStart.get(Calendar.MINUTE);
						int ss = cStart.get(Calendar.SECOND);
						Calendar mycal = Calendar.getInstance();
						mycal.set(year, monthOfYear, dayOfMonth, hh, mm, ss);
						timestamps[currentRow] = mycal.getTimeInMillis();
						sortEntriesByTime();
						refreshDisplay();
					}
					if (dateTarget.equals("startDate")) {
						Calendar mycal = Calendar.getInstance();
						// The start is set to midnight of the chosen day. set() does not clear
						// milliseconds, so those remain from the current time.
						mycal.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
						startDateMillis = mycal.getTimeInMillis();
						String sStart = new SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(new Date(startDateMillis));
						startDateView.setText(sStart);
					}
					if (dateTarget.equals("endDate")) {
						// 82,800,000 ms is 23 hours, so the end becomes 23:00:00 of the chosen
						// day.
						Calendar mycal = Calendar.getInstance();
						mycal.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
						// 23 hours later, so the whole end day is included
						endDateMillis = mycal.getTimeInMillis() + 82800000;
						String sEnd = new SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(new Date(endDateMillis));
						endDateView.setText(sEnd);
					}
					done = true;
				}
			}
		}, calendar);
		datePickerFragment.show(ft, "DateDialogForProgressReport");
	}

	/**
	 * Same separators as formatWhole, with at most one fraction digit and no trailing zero. For
	 * example, 1234.56 gives "1,234.6" and 3.0 gives "3".
	 */
	public String formatDecimal(double d) {

		DecimalFormatSymbols languageSymbols = new DecimalFormatSymbols();
		if (decimalSeparator.equals(".")) {
			languageSymbols.setDecimalSeparator('.');
			languageSymbols.setGroupingSeparator(',');
		} else {
			languageSymbols.setDecimalSeparator(',');
			languageSymbols.setGroupingSeparator('.');
		}
		DecimalFormat df = new DecimalFormat("###,###.###", languageSymbols);
		df.setRoundingMode(RoundingMode.HALF_UP);
		df.setMinimumFractionDigits(0);
		df.setMaximumFractionDigits(1);
		String formattedString = df.format(d);
		return formattedString;
	}

	public void showActionButtons() {

		Drawable white = getDrawable(2131231083);
		// Multiplying by opaque white leaves the icon's colors unchanged while replacing any
		// earlier filter.
		white.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);
		actionButton.setImageDrawable(white);
		buttonLayoutOne.setClickable(true);
		buttonLayoutTwo.setClickable(true);
		buttonLayoutThree.setClickable(true);
		emptyStateText.setVisibility(View.VISIBLE);
		panelOne.startAnimation(fadeInAnimation);
		panelTwo.startAnimation(slideInTwoAnimation);
		panelThree.startAnimation(slideInRightAnimation);
	}

	public void removeEntry(int index) {

		// Shifts later entries down by one. The last old slot keeps a stale copy, which is ignored
		// once the count drops. index must be below noteCount2.
		for (int m = index; m < noteCount2 - 1; m++) {
			timestamps[m] = timestamps[m + 1];
			entryLabels[m] = entryLabels[m + 1];
			noteBodies[m] = noteBodies[m + 1];
		}
		noteCount2 = noteCount2 - 1;

		saveNotes();
		// The notes view is rebuilt only when the list has just become empty.
		if (noteCount2 == 0) {
			updateNotesView();
		}
		refreshDisplay();
	}

	public void showPdfViewerMissingDialog() {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getString(2131886123))
			.setMessage(getString(2131886913))
			.setCancelable(true)
			.setPositiveButton(getString(2131886905), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					Uri pdfUri = Uri.parse("market://details?id=com.google.android.apps.pdfviewer");
					Intent pdfIntent = new Intent(Intent.ACTION_VIEW, pdfUri);
					startActivity(pdfIntent);
				}
			});
		dialogBuilder.setNegativeButton(getString(2131886434), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
	}
}
