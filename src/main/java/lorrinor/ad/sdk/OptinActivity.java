/*
 * Shows a consent dialog for an ad SDK and records the user's answer. The activity has no layout
 * of its own: onCreate gives it a transparent window and builds, in code, a dialog that cannot be
 * cancelled. The dialog holds two scrolling text panes (terms of service and privacy policy, each
 * in two languages) and a row with a cancel button and an agree button. Either button stores flags
 * through SharedPreference, passes a logging URL marked agree=N or agree=Y to Util.openUrl,
 * dismisses the dialog and finishes the activity. Agreeing also starts LorrinorService when
 * Util.isGlobalServiceRunning reports it is not running, and onDestroy dismisses the dialog if the
 * activity ends first.
 */
package lorrinor.ad.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Acts only as a host for the dialog, so everything the user sees lives in the Dialog built in
 * onCreate. No setContentView is called on the activity itself.
 */
public class OptinActivity extends Activity {

    /**
     * Margin size in dp, converted with Util.dpToPx wherever it is used. It sets the left, top and
     * right gaps of both text panes and all four sides of the button row.
     */
    private static final int MAGRIN = 16;
    // 사이즈값
    private int mDisplayWidth;
    /**
     * Corner radius shared by the dialog background and all four button drawables, so every
     * rounded corner matches. It is derived from the display width in onCreate.
     */
    private int mRadius;
    // 설치 > 거절 버튼 그레이디언트드로어블
    private GradientDrawable mCancelDrawablePush;
    /**
     * The normal and pressed drawables are kept as fields because the touch listener swaps the
     * cancel button's background between them on every press and release.
     */
    private GradientDrawable mCancelDrawableNomal;
    // 설치 > 동의 버튼 그레이디언트드로어블
    private GradientDrawable mOkDrawablePush;
    /**
     * Same pairing for the agree button: a normal colour and a darker pressed colour, both with
     * the shared radius.
     */
    private GradientDrawable mOkDrawableNomal;
    // Kept so that onDestroy can dismiss the dialog when the activity goes away without an answer.
    private Dialog mDialog;

    /**
     * NewApi lint is suppressed because setBackground (added in JELLY_BEAN) is called only behind
     * a runtime SDK_INT check, with setBackgroundDrawable used on older versions.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added to the window, so this
        // comes first, ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Makes the activity's own window invisible, so only the dialog appears over whatever
        // screen lies beneath it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Only the x component of the display size is kept. It drives both the corner radius and
        // the dialog's final width.
        mDisplayWidth = Util.getDisplaySize(this).x;
        // Worked example: on a display 1080 wide, 1080 * 0.3 = 324, divided by 7 gives 46.28, and
        // the cast truncates this to a radius of 46.
        mRadius =  (int)(mDisplayWidth * 0.3 / 7);

        // The dialog is final so the anonymous click listeners below can dismiss it. The same
        // instance is also stored in mDialog for onDestroy.
        final Dialog dialog = new Dialog(this);
        mDialog = dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog window must also be transparent, or its default frame would show around the
        // rounded white layout drawn inside it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With cancelable off, the back key and touches outside the dialog do not close it, so the
        // user must pick one of the two buttons.
        dialog.setCancelable(false);

        // Root vertical layout of the dialog: the terms pane, then the privacy pane, then the
        // button row, in the order they are added.
        LinearLayout dialogLayout = new LinearLayout(this);
        GradientDrawable dialogDrawable = new GradientDrawable();
        // The white rounded rectangle is the visible dialog body. Its corners use mRadius, like
        // the buttons.
        dialogDrawable.setShape(GradientDrawable.RECTANGLE);
        dialogDrawable.setColor(Color.WHITE);
        dialogDrawable.setCornerRadius(mRadius);

        // Same API split as the buttons below: setBackground from JELLY_BEAN on, the older
        // setBackgroundDrawable before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            dialogLayout.setBackground(dialogDrawable);
        } else {
            dialogLayout.setBackgroundDrawable(dialogDrawable);
        }
        dialogLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        // Scroll container for the terms text, so long text stays inside a bounded pane instead of
        // stretching the dialog.
        ScrollView dialogScrollView = new ScrollView(this);
        // Both text panes use a 100dp base height with weight 1. In the vertical layout, any space
        // beyond those base heights is shared evenly between the two panes.
        LinearLayout.LayoutParams dialogTextScrollViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Util.dpToPx(100), 1);
        // No bottom margin is set here. The gap below comes from the next pane's top margin, or
        // from the button row's margins.
        dialogTextScrollViewParams.setMargins(Util.dpToPx(MAGRIN), Util.dpToPx(MAGRIN), Util.dpToPx(MAGRIN), 0);
        dialogScrollView.setLayoutParams(dialogTextScrollViewParams);
        // Keeps the scrollbar always visible, which shows the user that the pane holds more text
        // than fits.
        dialogScrollView.setScrollbarFadingEnabled(false);

        //이용약관
        TextView termsOfServiceTextView = new TextView(this);
		// The text is HTML-like markup: bold titles and br line breaks, which Html.fromHtml
		// renders below. The text contains the placeholder <?=$appname?> where the app's name
		// belongs.
		String termsOfServiceText = "<b>서비스 이용 약관</b><br><br>" +
				"본 이용약관은 검색도우미(이하 “검색SDK”)를 사용하는 “사용자”의 권한과 의무에 관련된 사항이며, " +
				"본 검색SDK을 설치 전 확인하시기 바랍니다. " +
				"본 이용 약관은 ㈜Examplesoft(이하 “회사”)와 이용고객(이하 “사용자”) 간에 체결된 “검색SDK”에 대한 법적인 계약입니다. <br>" +
				"본 이용약관에 “동의함”을 체크하고 앱을 설치할 경우, “사용자”는 본 이용약관에 동의하는 것으로 간주합니다. " +
				"만일 귀하가 본 이용약관에 동의하지 않으면, \"거부\" 버튼을 클릭하면 됩니다.<br>" +
				"제 1 조 [목적]<br>" +
				"본 이용약관은 “회사”와 “사용자”간, “회사”가 제공하는 “검색앱”의 제공 및 사용에 관한 제반 사항 기타 필요한 사항을 규정함을 목적으로 합니다.<br><br>" +
				"제 2 조 [이용약관의 효력 및 변경] <br>" +
				"①\t 본 이용약관은 앱의 설치 과정상에 공시되며 이에 대하여 “사용자”가 동의함으로써 효력을 발생합니다.<br>" +
				"②\t“회사”는 합리적인 사유가 발생할 경우 본 이용약관을 개정할 수 있으며 약관 개정 시에는 15일 전에 미리 공지합니다.<br>" +
				"③\t“사용자”가 변경된 이용약관을 알지 못하여 발생한 손해에 대하여 “회사”에서는 책임을 지지 않습니다.<br><br>" +
				"제 3 조 [용어의 정의 및 사용의 허가]<br>본 이용약관에서 사용하는 용어의 정의는 다음과 같습니다.<br>" +
				"“어플리케이션” 또는 “앱”이란, “회사” 또는 “회사”의 제휴사가 제공하는 모바일 프로그램을 의미합니다.<br>" +
				"\"검색도우미\" 또는 “검색SDK”이라 함은 “사용자”의 단말기(모바일, 태블릿PC 등 각종 유무선 장치)를 통해 “회사”가 제공하는 모든 서비스를 말합니다.<br>" +
				"①\t “회사”의 허가 또는 별도의 계약 없이 상업적인 목적으로 복사, 배포, 대여, 리스, 판매, 사용허가, 이전, 양도하는 것은 금지되어 있습니다.<br>" +
				"②\t“검색도우미”는 “사용자”의 편의를 위하여 모바일 포털사이트와 기타 웹사이트의 검색창에서 “사용자”가 검색한 검색어 관련 정보를 제공합니다.<br>" +
				"③\t “검색도우미”는 “사용자”의 편의를 돕는 기능 외에도 상업적/비상업적, 유료/무료 서비스 등을 추가 업데이트를 통해 “사용자”에게 제공할 수 있습니다.<br> <br>" +
				"제 4 조 [서비스 사용의 제한]<br>" +
				"①\t “사용자”는 “회사”에서 배포하는 “검색앱”을 영리적인 목적으로 복사, 배포, 판매, 대여, 임대, 사용허가, 이전 또는 양도할 수 없습니다.<br>" +
				"②\t본 “검색앱”에 대하여 명시적으로 허용된 제한적인 범위 이외에는 “회사”에서 배포하는 프로그램을 수정, 번역, 리버스 엔지니어링, 디컴파일 또는 디어셈블 등 본래의 취지에 벗어난 변형, 소스코드 분석 등을 할 수 없습니다. 이 경우 저작권 등 지적재산권에 의하여 침해행위로 간주되어 관련법의 처분이 따를 수도 있습니다.<br><br>" +
				"제 5 조 [서비스의 저작권]<br>" +
				"①\t “검색앱” 및 그의 복사본에 대한 소유권 및 저작권은 “회사”가 가지고 있으며, 관련 저작권법과 기타 국제 협약에 의해 보호됩니다. <br>" +
				"②\t“사용자”는 “검색앱”을 사용할 수 있는 권리(사용의 허가) 및 비영리적인 목적의 재사용권만을 가집니다.<br><br>" +
				"제 6 조 [데이터 및 기타 자료의 수집 및 사용] <br>" +
				"①\t “회사”는 “검색앱”과 관련하여 “사용자”에게 제공되는 서비스의 일환으로 “사용자”의 동의절차를 받은 후 “사용자” 단말기 정보나 “사용자” 정보를 수집하고 사용할 수 있습니다.<br>" +
				"②\t“사용자”의 단말기로부터 수집하는 “사용자” 정보는 다음과 같습니다.<br>" +
				"안드로이드 아이디, 검색 키워드, 방문 페이지 url<br>" +
				"③\t“회사”는 제2항의 자료를 본사의 제품을 개선하거나 “사용자”에 적합한 서비스, 개인별 특화된 정보를 제공하기 위하여 수집한 정보를 활용할 수 있으며, 또는 기술을 제공하기 위한 목적으로만 사용하며 그 외의 다른 목적으로 사용하지 않습니다<br><br>" +
				"제 7 조 [기타 서비스의 제공]<br>" +
				"①\t “회사”는 “검색앱”이 설치된 모바일 단말기에 상업적인 형태의 서비스를 팝업, 배너, 플래쉬, 동영상 등(이하 “상업적 내용”)으로 표시할 수 있으며 “사용자”가 약관에 동의한 것으로 상업성 내용을 표시 하는 것에 동의한 것으로 봅니다.<br>" +
				"②\t 단, “사용자”가 상업성 내용을 원하지 않을 경우에 본 “검색앱”을 모바일 단말기에서 자유롭게 삭제할 수 있으며, 이 경우 사용계약이 해지된 것으로 간주합니다.<br><br>" +
				"제 8 조 [“검색앱” 삭제 방법]<br>" +
				"①\t\t본 “검색SDK”의 사용을 원하지 않을 경우 모바일 단말기의 환경설정 > 어플리케이션 관리 > <?=$appname?> > 삭제를 통해 삭제가 가능합니다.<br>" +
				"②\t제1항의 방법을 통하여 본 “검색앱”을 삭제할 경우 “회사”에서 제공하는 서비스는 일체 제공이 되지 않으며, 더 이상의 “사용자” 정보를 수집하지 않습니다.<br><br>" +
				"제 9 조 [분쟁해결]<br>“사용자”는 “회사”의 “검색앱” 사용허가 약관과 관련하여 분쟁이 있는 경우 신속하고 효과적인 분쟁해결을 위하여 한국정보보호센터 내의 개인정보분쟁조정위원회에 그 처리를 의뢰할 수 있습니다.<br><br>" +
				"제 10조 계약의 해지 및 손해배상<br>" +
				"①\t\t“사용자”는 본 “검색앱”의 서비스 계약해지를 위해 해당 단말기에서 <?=$appname?> 삭제함으로써 언제든지 본 계약을 해지할 수 있습니다.<br>" +
				"②\t제1항의 경우 및 “사용자”에 의하여 “회사”에게 손해가 발생한 경우 “회사”는 “사용자”에게 손해배상을 청구할 수 있습니다.<br>" +
				"③\t“회사”는 무상 배포되는 본 “검색앱”의 사용과 관련하여 이용자 또는 제 3자에게 발생하는 어떠한 형태의 손해에 대하여도 배상을 하지 아니합니다.<br><br>" +
				"제 11 조 [관할법원]<br>본 “검색앱” 이용으로 발생한 분쟁에 관한 소송이 제기되는 경우 “회사”의 본사소재지를 관할하는 서울지방법원에 제기할 수 있습니다. <br><br>" +
				"[부칙] <br>" +
				"①\t\t 본 사용약관은 2015년 12월 03일부터 시행합니다.<br>";

		//영문
		termsOfServiceText += "<br><br>An Agreement on the use of services" +
				"<br><br>The agreement has regulated rights and obligations of the users of search manager (search ‘SDK’)" +
				"<br>The agreement has been made to define ‘search SDK’ between Examplesoft (hereinafter called ‘agreement’) and users (hereinafter called ‘user’). " +
				"<br>The user who has marked ‘I agree with’ to mount app is thought to agree with the agreement." +
				"<br>When you do not agree with the agreement, click the ‘do not agree’ button. " +
				"<br>Article 1 [Purposes]<br>The purpose of the agreement is to supply ‘search app’ between the company and users, and of the company, and to regulate supply and use of ‘search app’. " +
				"<br>Article 2  <br>[Effectiveness and revision] " +
				"<br>① The agreement shall be notified in installation of the app with which user agrees to be effective. " +
				"<br>② The company is allowed to amend the agreement at reasonable reasons and to amend by 15 days notice in advance. " +
				"<br>③ The company is not responsible for losses and damages of the company that the user did not recognize amendment.<br>" +
				"Article 3 <br>[Terminology and permit of the use]<br>" +
				"The terminologies herein can be defined: <br>" +
				"Application or app means mobile program supplied by the company and/or the company’s affiliate. <br>" +
				"Search manager or search SDK means all of the services supplied by the company by user’s terminals, for instance, mobile unit, tablet PC and wired and wireless unit. <br>" +
				"①\tThe parties hereto are not permitted to make copy, distribute, lease, sell, permit the use and transfer and give for commercial purpose without the company’s permit and/or contract. " +
				"<br>②\tSearch manager gives search information that users have retrieved at mobile portal sites and other website’s search window for user’s convenience.<br>" +
				"③\tSearch manager updates user’s convenience, commercial and non-commercial service and paid and/or non-paid service to give users. <br>" +
				"Article 4 [Limitation on the use of services]<br>" +
				"①\tUser does not make copy, distribute, sell, lend, lease, permit the use, give and/or transfer the company’s search app for profit-making purpose. <br>" +
				"②\t User shall not revise, translate, reverse engineering, decompile, de-assemble and transform for other purposes, and do source code analysis of the company’s programs for other purposes than permit. " +
				"<br>The limitation on the use is thought to infringe upon copyrights and intellectual properties to follow punishment of concerned laws and regulations.<br>" +
				"Article 5 [Copyright of the services]<br>" +
				"①\tThe company has ownership and copyright of search app and its copy to protect by Act on Copyright and international agreements. " +
				"<br>②\tThe user has rights of use of search app (permit of the use) and reuse for non-commercial purpose.<br>" +
				"Article 6 [Collection and use of data and/or material] <br>" +
				"①\tThe company may collect and make use of user’s termination information and/or user information subject to user’s consent to give user services concerning search app." +
				"<br>②\tUser information may be collected from user’s terminals, for instance, Android ID, retrieval keyword, visit page url, etc.<br>" +
				"③\tThe company is allowed to make use of preceding 2’s material and to give technology to improve product and to give information for individuals being suitable to user, " +
				"and to give technology and not to make use of the information for other purposes.<br>" +
				"Article 7  [Other services]<br>" +
				"①\tThe company is allowed to display commercial type of services in mobile terminal of search app by pop up, banner, flash and video (hereinafter called ‘commercial contents’), " +
				"and user’s agreement with the agreement is thought to agree with commercial contents.<br>" +
				"②\t When user does not want commercial contents, he may remove search app at his discretion from mobile terminals that the agreement is thought to cancel.<br>" +
				"Article 8 [Deletion of search app]<br>" +
				"① You can delete search SDK that you do not want at the process of environment setting of terminals > application control > delete. " +
				"<br>②\t Deletion of search app by preceding 1 does not give company’s services not to collect users’ information.<br>" +
				"Article 9  [Arbitration]<br>User may ask the Committee of Settlement of Personal Information in Information Protection Center in Korea to settle down a dispute promptly " +
				"and effectively regarding use and permit of search app.<br>" +
				"Article 10 Cancel and compensate<br>" +
				"①\tUser is allowed to delete search app from terminal to cancel; " +
				"<br>②\tAt preceding 1, the company is allowed to ask user to compensate for losses and damages, if any.<br>" +
				"③\tThe company does not compensate for third party’s losses and damages in the use of search app free of charge.<br>" +
				"Article 11 [Competent court]<br>All and any of disputes in the use of search app shall be settled down at Seoul District Court where the company’s head office is placed. <br>" +
				"[Appendix] <br>\t The agreement shall be valid and effective from December 3, 2015.<br>";
		// Replaces each occurrence of the placeholder with the host app's label from its
		// ApplicationInfo. This runs on the raw string before Html.fromHtml parses it, so the
		// label ends up as ordinary text.
		termsOfServiceText = termsOfServiceText.replace("<?=$appname?>", this.getApplicationInfo().loadLabel(getPackageManager()).toString());
		// Html.fromHtml turns the br and b tags into a styled Spanned, so the line breaks and bold
		// headings come from the markup rather than from newline characters.
		termsOfServiceTextView.setText(Html.fromHtml(termsOfServiceText));
		// Black is set explicitly because the text sits on the white drawable, and the default
		// text colour from the theme may not contrast with it.
		termsOfServiceTextView.setTextColor(Color.BLACK);
		dialogScrollView.addView(termsOfServiceTextView);
		// The ScrollView holds exactly one child, the TextView, and the pane is then added as the
		// first child of the dialog layout.
		dialogLayout.addView(dialogScrollView);

        //개인정보처리방침
        ScrollView dialogScrollView2 = new ScrollView(this);
        // Second pane, with the same base height, weight and margins as the first, so the two
        // panes split the spare space equally.
        LinearLayout.LayoutParams dialogTextScrollViewParams2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Util.dpToPx(100), 1);
        dialogTextScrollViewParams2.setMargins(Util.dpToPx(MAGRIN), Util.dpToPx(MAGRIN), Util.dpToPx(MAGRIN), 0);
        dialogScrollView2.setLayoutParams(dialogTextScrollViewParams2);
        dialogScrollView2.setScrollbarFadingEnabled(false);
        TextView privacyPolicyTextView = new TextView(this);
		// Privacy policy text in the same HTML-like markup as the terms, built up by concatenation
		// and rendered through Html.fromHtml.
		String privacyPolicyText = "<b>개인 정보 취급방침</b><br><br>" +
				"본 어플리케이션에는 사용자의 편의를 위하여 모바일 포털사이트와 기타 웹사이트의 검색창에서 사용자가 검색한 검색어 관련 정보를 제공합니다. " +
				"이를 위하여 사용자 동의절차를 받은 후 사용자 단말기로부터 개인 정보를 수집합니다. " +
				"㈜Examplesoft(이하 “회사”)는 정보통신망 이용촉진 및 정보보호 등에 관한 법률, 개인정보보호법, 통신비밀보호법, " +
				"전기통신사업법, 등 정보통신서비스제공자가 준수하여야 할 관련 법령상의 개인정보보호 규정을 준수하며, " +
				"관련 법령에 의거한 개인정보취급방침을 정하여 이용자 권익 보호에 최선을 다하고 있습니다.<br><br>" +
				"1.\t수집하는 개인정보 항목 및 수집방법<br>" +
				"가. 수집항목<br> " +
				"안드로이드 아이디, 검색 키워드, 방문 페이지 url, <br>" +
				"나. 개인정보 수집 방법<br>" +
				"   1) 모바일 서비스 이용 중 수집<br>" +
				"     모바일 서비스 이용 도중에 개인정보 및 기타 생성정보가 수집될 수 있습니다.<br>" +
				"     모바일 서비스 특성 상 단말기 관련 정보(안드로이드 아이디, 서비스 이용에 대한 기본 통계)가 수집될 수 있으나 이는 개인을 식별할 수 없는 정보이며, 회사는 수집된 단말기 관련 정보로 특정 개인을 식별하는 일체의 활동을 하지 않습니다.<br>" +
				"   2) 기타 추가적인 개인정보의 수집<br>" +
				"     만약 서비스 이용 도중 위에 밝힌 내용 이외에 추가적인 개인정보가 필요한 경우 사용자에게 사전에게 사실을 고지하고 동의를 받습니다.<br> <br>" +
				"2.\t개인정보의 수집 및 이용목적<br>" +
				"회사는 수집한 개인정보를 다음의 목적을 위해 고지한 범위 내에서 사용 및 활용하며, " +
				"원칙적으로 이용자의 사전 동의 없이는 동 범위를 초과하여 사용하거나 이용자의 개인정보를 외부에 공개하지 않습니다.<br>" +
				"(단, 법령의 규정에 의거하나 수사 목적으로 법령에 정해진 절차와 방법에 따라 " +
				"수사기관의 요구가 있는 경우에는 외부에 공개합니다.)<br>" +
				"가.\t서비스 제공<br>" +
				"검색 키워드 서비스 제공 <br>" +
				"나.\t 신규 서비스 개발 및 마케팅 광고의 활용<br>" +
				"신규 서비스 개발, 통계학적 특성에 따른 서비스 제공 및 광고 게재, 서비스의 유효성 확인, 이벤트 및 광고성 정보 제공 및 참여기회 제공, 접속 빈도 파악, 고객의 서비스 이용에 대한 통계<br><br>" +
				"3.\t개인정보의 보유 및 이용기간<br>" +
				"회사는 사용자로부터 수집한 개인정보의 이용목적이 달성되면 지체 없이 파기합니다.<br><br>" +
				"4.\t수집한 개인정보의 공유 및 제3자 제공<br>" +
				"회사는 모바일 서비스 운영 및 관리를 위해 개인정보 취급방침에 규정된 내용에 한해 개인정보를 타사에 위탁할 수 있습니다.<br>" +
				"만약 모바일 서비스의 제공을 위해 별도로 타사와 개인정보를 공유하거나 제공할 상황이 발생할 경우, " +
				"회사는 ‘정보통신망 이용촉진 및 정보보호 등에 관한 법률’에 따라 사용자에게 사전에 고지하거나 동의를 받습니다.<br>";
		// The second-language section is appended after the first one, so both appear in the same
		// scrolling TextView.
		privacyPolicyText += "<br><br>Handling of Personal Information:<br>The application gives search words that users have searched at mobile portal site as well as other website. " +
				"<br>After being given user’s consent, the application collects personal information from user’s terminals. " +
				"<br>Examplesoft (hereinafter called the company) shall keep regulation of personal information protection of information and telecommunication service provider in accordance with the Act on Promotion of the Use of Information and Telecommunication Net, the Act on Personal Information Protection, the Act on Communication Secret Protection and the Act on Utility and Communication Business and to do best to protect users’ rights and profits in accordance with policy of personal information handling. " +
				"<br>1.Personal information to collect and collection methods<br>A) Collection<br>Android advertising ID, retrieval key words, visit page url," +
				"<br>B) Collection of personal information<br>1) Collection of the information in the use of mobile service<br>Collect personal information and others in the use of mobile services.<br>The information is related to terminals considering mobile service characteristics (Android advertising). " +
				"Statistics on use of the service can be collected not to identify individuals with terminal information collected.<br>2) Collection of additional personal information<br>When other information than aforementioned information is needed in the use of the service, user shall be notified of the fact in advance to agree with." +
				"<br>2. Collection and use of personal information<br>The company shall make use of personal information in the scope of notice not to make use of information without user’s advance consent and not to disclose the information to third party.<br>" +
				"(In accordance with laws and regulations and/or upon request of investigation agency according to legal procedures and methods, the information shall be disclosed to third party). " +
				"<br>A)\tServices<br>Supply retrieval key word services <br>B)\tNew service development and marketing advertising <br>New service development, " +
				"supply services and advertise depending upon statistical characteristics, and verify effectiveness of the services, give event and advertizing information as well as participating opportunity, " +
				"and investigate access frequency, and make statistics on customers’ use of service.  " +
				"<br>3. Keeping and use time of personal information<br> As soon as accomplishing goal of use of personal information, the company shall destroy the information immediately. <br>" +
				"4. Share personal information collected to give to third party<br> The company is allowed to consign personal information to another company in accordance with regulation of personal information handling to operate and manage mobile services. " +
				"<br>When sharing personal information with another company or giving to supply mobile service, the company shall notify user or get consent in accordance with the Act on Use and Information Protection of Information and Communication Net. <br><br>";
		// Applies the same app-label substitution as the terms text, before parsing.
		privacyPolicyText = privacyPolicyText.replace("<?=$appname?>", this.getApplicationInfo().loadLabel(getPackageManager()).toString());
		privacyPolicyTextView.setText(Html.fromHtml(privacyPolicyText));
		privacyPolicyTextView.setTextColor(Color.BLACK);

        // The privacy pane is added after the terms pane, so it sits second in the vertical order.
        dialogScrollView2.addView(privacyPolicyTextView);
        dialogLayout.addView(dialogScrollView2);

        // Horizontal row holding the two buttons. It is added last, so it sits below both text
        // panes.
        LinearLayout dialogButtonLayout = new LinearLayout(this);
        LinearLayout.LayoutParams dialogButtonLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins on all four sides: MAGRIN dp on top separates the row from the privacy pane, and
        // MAGRIN dp at the bottom keeps the buttons off the dialog's rounded edge.
        dialogButtonLayoutParams.setMargins(Util.dpToPx(MAGRIN), Util.dpToPx(MAGRIN), Util.dpToPx(MAGRIN), Util.dpToPx(MAGRIN));
        dialogButtonLayout.setLayoutParams(dialogButtonLayoutParams);
        dialogButtonLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Final so the touch listener below can swap this button's background.
        final Button cancel = new Button(this);
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        // The cancel button's 4dp right margin and the agree button's 4dp left margin together
        // leave an 8dp gap between them. Because both buttons have weight 1, each takes an equal
        // half of the row.
        cancelParams.setMargins(0, 0, Util.dpToPx(4), 0);
        cancel.setLayoutParams(cancelParams);
        // Uses the platform's cancel string, so the label follows the device language.
        cancel.setText(android.R.string.cancel);

        // Normal and pressed states are two separate GradientDrawables with the same shape and
        // radius. Only the colour differs, and the pressed one is darker.
        mCancelDrawableNomal = new GradientDrawable();
        mCancelDrawableNomal.setShape(GradientDrawable.RECTANGLE);
        mCancelDrawableNomal.setColor(Color.parseColor("#c0c0c0"));
        mCancelDrawableNomal.setCornerRadius(mRadius);
        mCancelDrawablePush = new GradientDrawable();
        mCancelDrawablePush.setShape(GradientDrawable.RECTANGLE);
        mCancelDrawablePush.setColor(Color.parseColor("#a6a6a6"));
        mCancelDrawablePush.setCornerRadius(mRadius);
        // The normal drawable is applied first, so the button starts unpressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            cancel.setBackground(mCancelDrawableNomal);
        } else {
            cancel.setBackgroundDrawable(mCancelDrawableNomal);
        }
        cancel.setTextColor(Color.parseColor("#ffffff"));
        dialogButtonLayout.addView(cancel);
        // Gives pressed feedback by hand: each touch swaps the whole background drawable instead
        // of using a state-list drawable.
        cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only three actions matter here. MOVE and any other action fall through the
                // switch and leave the current background unchanged.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            cancel.setBackground(mCancelDrawablePush);
                        } else {
                            cancel.setBackgroundDrawable(mCancelDrawablePush);
                        }
                        break;
                    // CANCEL shares the UP branch, so the normal colour returns even when the
                    // gesture is taken away, for example when a parent starts scrolling, and no UP
                    // arrives.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            cancel.setBackground(mCancelDrawableNomal);
                        } else {
                            cancel.setBackgroundDrawable(mCancelDrawableNomal);
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the Button still handles it
                // normally and fires the click listener below. Returning true would block every
                // click.
                return false;
            }
        });
        // Decline path: stores the flags, reports agree=N, then closes both the dialog and the
        // activity.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons set first_adsdk to true, so this flag records that an answer was
                // given, whichever answer it was.
                SharedPreference.putBoolean(OptinActivity.this, "first_adsdk", true);
                // Declining always stores component_enabled_adsdk as false. LorrinorService is not
                // started on this path.
                SharedPreference.putBoolean(OptinActivity.this, "component_enabled_adsdk", false);

                // The query string is built by plain concatenation: the device parameters from
                // Util.getDeviceInfoParam, then type taken from the manifest meta-data key
                // lorrinor.ad.sdk.AD_TYPE, then agree. For example, device params a=1 and type x
                // give ?a=1&type=x&agree=N. Values are appended as returned.
                String url = "https://sdk.example/log/agree/";
                url = url + "?" + Util.getDeviceInfoParam(OptinActivity.this);
                url = url + "&type=" + Util.getMetaDataString(OptinActivity.this, "lorrinor.ad.sdk.AD_TYPE");
                url = url + "&agree=N";

                // The finished URL goes to Util.openUrl before the dialog is dismissed and the
                // activity finishes, so it is called while the activity is still running.
                Util.openUrl(OptinActivity.this, url);
                // The dialog is dismissed before finish(). onDestroy later dismisses mDialog again
                // on this same instance.
                dialog.dismiss();
                finish();
            }
        });

        // Agree button, built the same way as cancel: half the row's width, weight 1, with a 4dp
        // margin facing the cancel button.
        final Button agree = new Button(this);
        LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        // The margin is on the left here, the mirror of cancel's right margin.
        okParams.setMargins(Util.dpToPx(4), 0, 0, 0);
        agree.setLayoutParams(okParams);
        agree.setText(android.R.string.ok);

        // Darker colour pair than cancel, so agree stands out. The pressed shade is darker again.
        mOkDrawableNomal = new GradientDrawable();
        mOkDrawableNomal.setShape(GradientDrawable.RECTANGLE);
        mOkDrawableNomal.setColor(Color.parseColor("#373737"));
        mOkDrawableNomal.setCornerRadius(mRadius);
        mOkDrawablePush = new GradientDrawable();
        mOkDrawablePush.setShape(GradientDrawable.RECTANGLE);
        mOkDrawablePush.setColor(Color.parseColor("#222222"));
        mOkDrawablePush.setCornerRadius(mRadius);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            agree.setBackground(mOkDrawableNomal);
        } else {
            agree.setBackgroundDrawable(mOkDrawableNomal);
        }
        agree.setTextColor(Color.parseColor("#ffffff"));
        dialogButtonLayout.addView(agree);

        // Same press handling as cancel: ACTION_CANCEL and ACTION_UP restore the normal drawable,
        // and returning false lets the click through.
        agree.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            agree.setBackground(mOkDrawablePush);
                        } else {
                            agree.setBackgroundDrawable(mOkDrawablePush);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            agree.setBackground(mOkDrawableNomal);
                        } else {
                            agree.setBackgroundDrawable(mOkDrawableNomal);
                        }
                        break;
                }
                return false;
            }
        });

        // Accept path: stores the consent flags, starts the service if needed, reports agree=Y,
        // then closes.
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // agree_adsdk is written only on this path. The decline path never sets it.
                SharedPreference.putBoolean(OptinActivity.this, "first_adsdk", true);
                SharedPreference.putBoolean(OptinActivity.this, "agree_adsdk", true);

                // The service is started only when Util.isGlobalServiceRunning reports false for
                // LorrinorService.
                if(!Util.isGlobalServiceRunning(OptinActivity.this, LorrinorService.class)){
                    startService(new Intent(OptinActivity.this, LorrinorService.class));
                    // component_enabled_adsdk becomes true only when this click is the one that
                    // started the service.
                    SharedPreference.putBoolean(OptinActivity.this, "component_enabled_adsdk", true);
                }else{
                    // If the check reports the service as already running, no start is issued and
                    // the flag is stored as false, the same value the decline path stores.
                    SharedPreference.putBoolean(OptinActivity.this, "component_enabled_adsdk", false);
                }

                // Same URL layout as the decline path. Only the final agree value differs, Y
                // instead of N.
                String url = "https://sdk.example/log/agree/";
                url = url + "?" + Util.getDeviceInfoParam(OptinActivity.this);
                url = url + "&type=" + Util.getMetaDataString(OptinActivity.this, "lorrinor.ad.sdk.AD_TYPE");
                url = url + "&agree=Y";

                // Reports the answer, then dismisses and finishes in the same order as the cancel
                // path.
                Util.openUrl(OptinActivity.this, url);
                dialog.dismiss();

                finish();
            }
        });

        // The button row is the last child, below both scroll panes.
        dialogLayout.addView(dialogButtonLayout);

        // The dialog's content is set before show(), so the whole view tree is in place when the
        // dialog first appears.
        dialog.setContentView(dialogLayout);
        // show() runs inside onCreate. The size is set after it because the code below copies the
        // window's attributes as they stand once the dialog is showing.
        dialog.show();

        // copyFrom copies the window's current attributes, so everything except the two fields set
        // below stays as the dialog already had it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // Width is 70 percent of the display width. For a display 1080 wide: 1080 * 0.7 = 756, so
        // the dialog is 756 wide.
        lp.width = (int)(mDisplayWidth * 0.7);
        // WRAP_CONTENT height lets the dialog grow only as tall as the two panes and the button
        // row need.
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Setting the attributes back on the window applies the new width and height to the dialog
        // that is already showing.
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Runs on both paths: after finish() from either button, and when the system destroys the
     * activity while the question is still open.
     */
    @Override
    protected void onDestroy() {
        // A rotation re-creates the activity and with it the dialog; the old window must not stay.
        mDialog.dismiss();
        // The dialog is dismissed before the superclass teardown runs, so its window is removed
        // while the activity still exists.
        super.onDestroy();
    }
}
