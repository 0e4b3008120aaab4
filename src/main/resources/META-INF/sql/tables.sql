create table AMFSCP_LoyaltyAccount (
	userId BIGINT not null primary key,
	userName VARCHAR(75),
	phoneNumber VARCHAR(75),
	whatsappNumber VARCHAR(75),
	dob DATE,
	createDate TIMESTAMP,
	modifiedDate TIMESTAMP
);

create table AMFSCP_Policy (
	policyId BIGINT not null primary key,
	userId BIGINT,
	policyNo VARCHAR(75),
	product VARCHAR(75),
	status VARCHAR(75)
);
