/*
 * Holds, as public static strings, the full HTTP addresses of the remote service methods the app
 * calls, along with a few mutable static ints that any class can read and write. Each URL is one
 * method path under the same .asmx service on one host, written out in full on its own line, so
 * moving to another host means editing every string. Callers take a constant, add their own
 * parameters and send the request themselves; nothing here builds, joins or checks a URL.
 */
package com.Calvibex.Teach;

/**
 * Only static members, so the class is read by name and never needs an instance. Fields that are
 * static final with a literal value are compile-time constants that Java copies into each class
 * reading them, so after changing one of those URLs every caller must be recompiled;
 * GetLeaderDirectories and the int fields are not final and are read at run time instead.
 */
public class MyConstant {
	//获取分组的地址
	public static String GetLeaderDirectories="http://api.school-app.example/LBBService.asmx/GetLeaderDirectories";
	//提交报修的地址
	public static final String InsertBaoXiu ="http://api.school-app.example/LBBService.asmx/InsertBaoXiu";
	//获取报修信息的地址
	public static final String GetBaoXiu ="http://api.school-app.example/LBBService.asmx/GetBaoXiu";
	//修改报修人物的进度
	public static final String UpdateBaoXiu ="http://api.school-app.example/LBBService.asmx/UpdateBaoXiu";
	//删除报修
	public static final String DelBaoXiu ="http://api.school-app.example/LBBService.asmx/DelBaoXiu";
	//点赞
	public static final String GetZanCountById150810 ="http://api.school-app.example/LBBService.asmx/GetZanCountById150810";
	//获取圈圈信息的地址
	public static final String GetTeacherAllContent ="http://api.school-app.example/LBBService.asmx/GetTeacherAllContent";
	//获取圈圈信息总数的地址
	public static final String GetTeacherAllContentCount ="http://api.school-app.example/LBBService.asmx/GetTeacherAllContentCount";
	//提交评论
	public static final String InserComContent ="http://api.school-app.example/LBBService.asmx/InserComContent";
	public static final String CheckEnroll = "http://api.school-app.example/LBBService.asmx/CheckEnroll";// 判断是否是报名教师
	/**
	 * Mutable process-wide int that starts at 0; any class that writes it changes what every other
	 * reader sees, and nothing in this class gives it a meaning or limits its range.
	 */
	public static int isToast=0;
	/**
	 * The field name and the server method differ here (Upload_File against DynamicUpload_File),
	 * so when matching a constant to a server method go by the path string, not the field name.
	 */
	public static final String Upload_File = "http://api.school-app.example/LBBService.asmx/DynamicUpload_File";
	public static final String SaveUserImage = "http://api.school-app.example/LBBService.asmx/SaveUserImage";
	public static final String GetVersion = "http://api.school-app.example/LBBService.asmx/GetVersion";
	public static final String GetUserByUid = "http://api.school-app.example/LBBService.asmx/GetUserByUid";
	public static final String GetDepartment = "http://api.school-app.example/LBBService.asmx/GetDepartment";
	public static final String GetSqspRname = "http://api.school-app.example/LBBService.asmx/GetSqspRname";
	/**
	 * GetMySqsp, GetJMySqsp and GetDMySqsp differ by one letter and call three distinct server
	 * methods; mixing them up still compiles and quietly queries the wrong one.
	 */
	public static final String GetMySqsp = "http://api.school-app.example/LBBService.asmx/GetMySqsp";
	public static final String GetJMySqsp = "http://api.school-app.example/LBBService.asmx/GetJMySqsp";
	public static final String GetDMySqsp = "http://api.school-app.example/LBBService.asmx/GetDMySqsp";
	public static final String InsertSqsp = "http://api.school-app.example/LBBService.asmx/InsertSqsp";//提交
	public static final String UpdateDMySqsp = "http://api.school-app.example/LBBService.asmx/UpdateDMySqsp";
	public static final String DelMySq = "http://api.school-app.example/LBBService.asmx/DelMySq";
	/**
	 * Points at GetSlms1, not GetSlms; the trailing characters are part of the server method name
	 * and must be kept exactly as written.
	 */
	public static final String GetSlms = "http://api.school-app.example/LBBService.asmx/GetSlms1";
	public static final String GetAllSlms = "http://api.school-app.example/LBBService.asmx/GetAllSlms";
	public static final String InsertReport= "http://api.school-app.example/LBBService.asmx/InsertReport";
	/**
	 * Upper-case names such as this and GETANDROID follow another naming style but are used the
	 * same way; the path here is UpdateUserPassword.
	 */
	public static final String UPDATEPWD = "http://api.school-app.example/LBBService.asmx/UpdateUserPassword";
	public static final String GETANDROID = "http://api.school-app.example/LBBService.asmx/GetAndroid";
	public static final String FileUploadImage = "http://api.school-app.example/LBBService.asmx/FileUploadImage";
	public static final String GETJIAOXUE = "http://api.school-app.example/LBBService.asmx/GetJiaoXueByClassId1021";
	public static final String GetNotReadNotice="http://api.school-app.example/LBBService.asmx/GetNotReadNotice";
	public static final String GetClassByTeacher="http://api.school-app.example/LBBService.asmx/GetClassByTeacher";
	public static final String GetBabyKaoQinByDay0917="http://api.school-app.example/LBBService.asmx/GetBabyKaoQinByDay0917";
	public static final String GetNoticeBySid="http://api.school-app.example/LBBService.asmx/GetNoticeBySid";
	public static final String InsertLms_Notice="http://api.school-app.example/LBBService.asmx/InsertLms_Notice";
	public static final String GetWjdc="http://api.school-app.example/LBBService.asmx/GetWjdc";
	/**
	 * The path ends in _Parent, which the field name leaves out.
	 */
	public static final String GetWjdc_Name="http://api.school-app.example/LBBService.asmx/GetWjdc_Name_Parent";
	public static final String InsertWjdcAnswer="http://api.school-app.example/LBBService.asmx/InsertWjdcAnswer";
	public static final String GetClassBabyByTeacher="http://api.school-app.example/LBBService.asmx/GetClassBabyByTeacher";
	/**
	 * GetBabyCommentInfoByInfoid further down points at a different path ending in 1; the two are
	 * not interchangeable, and each caller picks one by field name.
	 */
	public static final String GetBabyCommentInfoByInfoid0323="http://api.school-app.example/LBBService.asmx/GetBabyCommentInfoByInfoid0323";
	/**
	 * The stored path adds a 2 to the field name, and GetHuitieByid below adds a 1, so both call
	 * server methods whose names differ from the fields.
	 */
	public static final String SaveHuitiestr="http://api.school-app.example/LBBService.asmx/SaveHuitiestr2";
	public static final String GetHuitieByid="http://api.school-app.example/LBBService.asmx/GetHuitieByid1";
	public static final String SaveIntegrall="http://api.school-app.example/LBBService.asmx/SaveIntegrall";
	public static final String GetGoods="http://api.school-app.example/LBBService.asmx/GetGoods";
	public static final String GetTSpGuanLi="http://api.school-app.example/LBBService.asmx/GetTSpGuanLi";
	public static final String GETPHOTO="http://api.school-app.example/LBBService.asmx/GetPhotoAlbumByClass1124";
	public static final String GETCLASSNEWS="http://api.school-app.example/LBBService.asmx/GetClassNews1109";
	public static final String OpenSeedingRoom="http://api.school-app.example/LBBService.asmx/OpenSeedingRoom";
	public static final String GetUserSeedingRoom="http://api.school-app.example/LBBService.asmx/GetUserSeedingRoom";
	
	/**
	 * One of several upload addresses, next to FileUploadImage, Upload_File and SaveUserImage;
	 * each names a different server method, so one cannot stand in for another.
	 */
	public static final String UploadImage="http://api.school-app.example/LBBService.asmx/UploadImage";
	/**
	 * Field SaveComment calls SaveBabyCommentInfo2 on the server.
	 */
	public static final String SaveComment="http://api.school-app.example/LBBService.asmx/SaveBabyCommentInfo2";
	public static final String GetTeacherByT="http://api.school-app.example/LBBService.asmx/GetTeacherByT";
	public static final String GetBBSReplyByParentID="http://api.school-app.example/LBBService.asmx/GetBBSReplyByParentID";
	public static final String UpdateClientID="http://api.school-app.example/LBBService.asmx/UpdateClientID0422";
	public static final String GetAllergyByClassid="http://api.school-app.example/LBBService.asmx/GetAllergyByClassid";
	public static final String GETCLASSNEWSBYID ="http://api.school-app.example/LBBService.asmx/GetNewsById";
	public static final String GETPHOTOBYPHOTOID ="http://api.school-app.example/LBBService.asmx/GetClassPhotoByPhotoid0408";
	public static final String GETJIAOXUEBYID ="http://api.school-app.example/LBBService.asmx/GetJiaoxueById";
	public static final String GETBBSBYCLASSIDURL="http://api.school-app.example/LBBService.asmx/GetClassBBSByClassid";
	public static final String DelClassPhoto="http://api.school-app.example/LBBService.asmx/DelClassPhoto";
	public static final String DelClassContent="http://api.school-app.example/LBBService.asmx/DelClassContent";
	/**
	 * The field is spelled DeleteCommnet and must be referenced that way; its path is
	 * DeleteBabyCommentInfoByInfoid.
	 */
	public static final String DeleteCommnet ="http://api.school-app.example/LBBService.asmx/DeleteBabyCommentInfoByInfoid";
	public static final String DelPhotoAlbum="http://api.school-app.example/LBBService.asmx/DelPhotoAlbum";
	public static final String DelJXContent = "http://api.school-app.example/LBBService.asmx/DelJXContent"; 
	public static final String DelComContent = "http://api.school-app.example/LBBService.asmx/DelComContent"; 
	public static final String GetSmsRecipe = "http://api.school-app.example/LBBService.asmx/GetSmsRecipe"; 
	public static final String DelSmsRecipe = "http://api.school-app.example/LBBService.asmx/DelSmsRecipe"; 
	public static final String UpdateSmsRecipe = "http://api.school-app.example/LBBService.asmx/UpdateSmsRecipe"; 
	public static final String GET_PARK_DETAIL = "http://api.school-app.example/LBBService.asmx/GetComNewById"; //园区详情
	public static final String GET_PARK_LIST="http://api.school-app.example/LBBService.asmx/GetNewByComId2"; //园区信息列表
	public static final String DownTeacherLe = "http://api.school-app.example/LBBService.asmx/DownTeacherLe"; 
	public static final String InsertTeacherLe = "http://api.school-app.example/LBBService.asmx/InsertTeacherLe"; 
	public static final String GetTeacherLe = "http://api.school-app.example/LBBService.asmx/GetTeacherLe"; 
	public static final String GetTeacherLeType = "http://api.school-app.example/LBBService.asmx/GetTeacherLeType"; 
	public static final String InsertOpinion = "http://api.school-app.example/LBBService.asmx/InsertOpinion";
	public static final String GetTeacherLeById = "http://api.school-app.example/LBBService.asmx/GetTeacherLeById";
	public static final String InsertTeacherGrowdiary = "http://api.school-app.example/LBBService.asmx/InsertTeacherGrowdiary0415"; 
	public static final String GetIP="http://api.school-app.example/LBBService.asmx/GetIP1021";
	public static final String GetReadNotice ="http://api.school-app.example/LBBService.asmx/GetReadNotice";
	public static final String GetBabyCommentInfoByInfoid = "http://api.school-app.example/LBBService.asmx/GetBabyCommentInfoByInfoid1";
	public static final String GetMyGroup = "http://api.school-app.example/LBBService.asmx/GetMyGroup";
	public static final String GetConfig_Book = "http://api.school-app.example/LBBService.asmx/GetConfig_Book";
	public static final String GetConfig_New = "http://api.school-app.example/LBBService.asmx/GetConfig_New";
	/**
	 * Two more mutable process-wide ints starting at 0, like isToast; they keep whatever a class
	 * last wrote, and because static fields live only as long as the process, they fall back to 0
	 * whenever Android restarts it.
	 */
	public static int itemb=0;
	public static int itema=0;
	
	
}
